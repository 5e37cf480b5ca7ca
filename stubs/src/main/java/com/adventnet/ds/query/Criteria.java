// Stand-in for the host's query API: a condition "column comparator value" (QueryConstants codes;
// the value may be a Column, an array or collection for IN / NOT IN, or null for IS [NOT] NULL;
// caseSensitive false compares text case-insensitively), combined with and / or into new
// Criteria objects (a Criteria never changes). It renders to SQL (QuerySQL) and also evaluates in
// memory against a Row, for DataObject.getRows(table, criteria).
package com.adventnet.ds.query;

import com.adventnet.persistence.GeneratedKey;
import com.adventnet.persistence.Row;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An and or or call builds a binary tree whose inner nodes set left and right, and matches walks
 * it with short-circuit AND and OR. Each leaf unwraps generated keys and compares loosely: numbers
 * and numeric text compare through BigDecimal, booleans match their text or the sign of a number,
 * and anything else compares by string.
 */
public class Criteria {
    final Column column;
    final Object value;
    final int comparator;
    final boolean caseSensitive;
    final Criteria left;
    final Criteria right;
    final boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.left = null;
        this.right = null;
        this.isAnd = false;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.caseSensitive = true;
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    /** this AND criteria (this itself when criteria is null). */
    public Criteria and(Criteria criteria) {
        return criteria == null ? this : new Criteria(this, criteria, true);
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    /** this OR criteria (this itself when criteria is null). */
    public Criteria or(Criteria criteria) {
        return criteria == null ? this : new Criteria(this, criteria, false);
    }

    boolean isLeaf() {
        return left == null;
    }

    /** Evaluates the criteria against a row (columns matched by name, case-insensitively). */
    public boolean matches(Row row) {
        if (!isLeaf()) {
            return isAnd ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object actual = unwrap(row.get(column.getColumnName()));
        Object expected = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
        expected = unwrap(expected);
        List<Object> list = asList(expected);
        switch (comparator) {
            case QueryConstants.EQUAL:
                if (list != null) {
                    return contains(list, actual);
                }
                return expected == null ? actual == null : looseEquals(actual, expected, caseSensitive);
            case QueryConstants.NOT_EQUAL:
                if (list != null) {
                    return actual != null && !contains(list, actual);
                }
                return expected == null ? actual != null : actual != null && !looseEquals(actual, expected, caseSensitive);
            case QueryConstants.IN:
                return contains(list == null ? single(expected) : list, actual);
            case QueryConstants.NOT_IN:
                return actual != null && !contains(list == null ? single(expected) : list, actual);
            case QueryConstants.LIKE:
                return actual != null && expected != null && likePattern(expected.toString(), caseSensitive).matcher(actual.toString()).matches();
            case QueryConstants.CONTAINS:
                if (actual == null || expected == null) {
                    return false;
                }
                return caseSensitive ? actual.toString().contains(expected.toString())
                        : actual.toString().toLowerCase(Locale.ROOT).contains(expected.toString().toLowerCase(Locale.ROOT));
            case QueryConstants.GREATER_THAN:
                return compare(actual, expected) > 0;
            case QueryConstants.LESS_EQUAL:
                Integer le = compareOrNull(actual, expected);
                return le != null && le <= 0;
            case QueryConstants.LESS_THAN:
                Integer lt = compareOrNull(actual, expected);
                return lt != null && lt < 0;
            default:
                throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
    }

    private boolean contains(List<Object> list, Object actual) {
        if (actual == null) {
            return false;
        }
        for (Object o : list) {
            if (looseEquals(actual, unwrap(o), caseSensitive)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> single(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    private static Object unwrap(Object o) {
        return GeneratedKey.unwrap(o);
    }

    /** The elements of an array or collection value, or null for any other value. */
    static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
            return l;
        }
        return null;
    }

    static boolean looseEquals(Object a, Object b, boolean caseSensitive) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a instanceof GeneratedKey || b instanceof GeneratedKey) {
            return false;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return String.valueOf(a).equalsIgnoreCase(String.valueOf(b))
                    || (na != null && nb == null && b instanceof Boolean && (na.signum() != 0) == (Boolean) b)
                    || (nb != null && na == null && a instanceof Boolean && (nb.signum() != 0) == (Boolean) a);
        }
        return caseSensitive ? a.toString().equals(b.toString()) : a.toString().equalsIgnoreCase(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static int compare(Object a, Object b) {
        Integer c = compareOrNull(a, b);
        return c == null ? 0 : c;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compareOrNull(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * A backslash is taken literally here, whereas PostgreSQL LIKE treats it as the default escape
     * character, so a pattern with an escaped % or _ can match differently in memory than in SQL.
     */
    private static Pattern likePattern(String like, boolean caseSensitive) {
        StringBuilder sb = new StringBuilder();
        for (char ch : like.toCharArray()) {
            if (ch == '%') {
                sb.append(".*");
            } else if (ch == '_') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(sb.toString(), caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    public String toString() {
        if (!isLeaf()) {
            return "(" + left + (isAnd ? " AND " : " OR ") + right + ")";
        }
        List<Object> list = asList(value);
        return "(" + column + " [" + comparator + "] " + (list != null ? list : value) + (caseSensitive ? "" : " (ci)") + ")";
    }
}
