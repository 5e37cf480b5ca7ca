// Stand-in for the host's query API: renders SelectQuery / UpdateQuery / DeleteQuery / Criteria /
// Join / DerivedTable / CaseExpression / GroupByClause to PostgreSQL SQL. Every identifier and
// alias is written as a quoted lower-case name; values are always JDBC parameters, converted to
// the SQL type of the column they meet (from the table metadata), so that e.g. a String "2" meets
// an INTEGER column as 2 and "true" meets a BOOLEAN column as true. "*" columns are expanded from
// the metadata. COUNT returns INTEGER, SUM / MIN / MAX keep their column's type, AVG is NUMERIC,
// unless the column declares a type (setDataType / setType); an AVG declared integral is floored.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMetaData;
import com.adventnet.persistence.GeneratedKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class QuerySQL {

    /** A rendered statement: SQL text, its parameters and (for a SELECT) its select items. */
    public static final class Statement {
        private final String sql;
        private final List<Object> params;
        private final List<Item> items;

        Statement(String sql, List<Object> params, List<Item> items) {
            this.sql = sql;
            this.params = params;
            this.items = items;
        }

        public String getSQL() {
            return sql;
        }

        public List<Item> getItems() {
            return items;
        }

        /** All result rows, every select item (hidden ones too) in item order. */
        public List<Object[]> executeForRows(Connection conn) throws SQLException {
            try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
                return RelationalAPI.readRows(rs);
            }
        }

        /** The result as a DataSet of the visible select items. */
        public DataSet executeForDataSet(Connection conn) throws SQLException {
            List<Object[]> all = executeForRows(conn);
            List<Integer> visible = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).visible) {
                    visible.add(i);
                }
            }
            String[] labels = new String[visible.size()];
            String[] qualified = new String[visible.size()];
            for (int i = 0; i < visible.size(); i++) {
                Item item = items.get(visible.get(i));
                labels[i] = item.label;
                qualified[i] = item.column.isPlain() && item.column.getTableAlias() != null
                        ? item.column.getTableAlias() + "." + item.column.getColumnName() : null;
            }
            List<Object[]> rows = new ArrayList<>(all.size());
            for (Object[] row : all) {
                Object[] r = new Object[visible.size()];
                for (int i = 0; i < r.length; i++) {
                    r[i] = row[visible.get(i)];
                }
                rows.add(r);
            }
            return new DataSet(labels, qualified, rows);
        }

        public int executeUpdate(Connection conn) throws SQLException {
            try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params)) {
                return ps.executeUpdate();
            }
        }

        @Override
        public String toString() {
            return sql + " " + params;
        }
    }

    /** One select item: the column, its result label, and the query table it is a column of. */
    public static final class Item {
        final Column column;
        final String label;
        final boolean visible;     // part of the DataSet
        final boolean rowValue;    // part of a DataObject row
        final String ownerAlias;   // alias of the (non-derived) query table of a plain column
        final String ownerTable;   // that table's name

        Item(Column column, String label, boolean visible, boolean rowValue, Table owner) {
            this.column = column;
            this.label = label;
            this.visible = visible;
            this.rowValue = rowValue && owner != null;
            this.ownerAlias = owner == null ? null : owner.getTableAlias();
            this.ownerTable = owner == null ? null : owner.getTableName();
        }

        public String getColumnName() {
            return column.getColumnName();
        }

        public boolean isRowValue() {
            return rowValue;
        }

        public String getOwnerAlias() {
            return ownerAlias;
        }

        public String getOwnerTable() {
            return ownerTable;
        }
    }

    /** The tables of one query level by lower-case alias. */
    private static final class Ctx {
        final Map<String, Table> tables = new LinkedHashMap<>();

        Ctx(Table base, List<Join> joins) {
            add(base);
            for (Join j : joins) {
                add(j.getBaseTable());
                add(j.getReferencedTable());
            }
        }

        private void add(Table t) {
            tables.putIfAbsent(key(t.getTableAlias()), t);
        }

        Table get(String alias) {
            return alias == null ? null : tables.get(key(alias));
        }
    }

    private final List<Object> params = new ArrayList<>();

    private QuerySQL() {
    }

    // ------------------------------------------------------------------ entry points

    /** The SELECT of a query; forDataObject adds the missing primary-key columns of its tables. */
    public static Statement select(SelectQuery query, boolean forDataObject) throws QueryConstructionException {
        QuerySQL r = new QuerySQL();
        List<Item> items = new ArrayList<>();
        String sql = r.select(impl(query), null, forDataObject, true, items);
        return new Statement(sql, r.params, items);
    }

    /**
     * COUNT([DISTINCT] table.column) over the rows of the query: its joins, criteria, group-by and
     * distinct are kept; its select columns, sort and range are left out.
     */
    public static Statement count(SelectQuery query, String table, String column, boolean distinct) throws QueryConstructionException {
        QuerySQL r = new QuerySQL();
        List<Item> inner = new ArrayList<>();
        String sub = r.select(impl(query), Collections.singletonList(new Column(table, column, "counted_value")), false, false, inner);
        String sql = "SELECT CAST(COUNT(" + (distinct ? "DISTINCT " : "") + "\"counted\".\"counted_value\") AS BIGINT) AS \"count\" FROM ("
                + sub + ") \"counted\"";
        List<Item> items = new ArrayList<>();
        items.add(new Item(new Column(null, "count"), "count", true, false, null));
        return new Statement(sql, r.params, items);
    }

    /** SELECT COUNT(*) over the rows the query returns. */
    public static Statement countRows(SelectQuery query) throws QueryConstructionException {
        QuerySQL r = new QuerySQL();
        List<Item> inner = new ArrayList<>();
        String sql = "SELECT CAST(COUNT(*) AS INTEGER) AS \"count\" FROM (" + r.select(impl(query), null, false, true, inner) + ") \"counted_rows\"";
        List<Item> items = new ArrayList<>();
        items.add(new Item(new Column(null, "count"), "count", true, false, null));
        return new Statement(sql, r.params, items);
    }

    public static Statement update(UpdateQuery query) throws QueryConstructionException {
        if (!(query instanceof UpdateQueryImpl)) {
            throw new QueryConstructionException("Unsupported UpdateQuery " + query);
        }
        UpdateQueryImpl uq = (UpdateQueryImpl) query;
        Table table = Table.getTable(uq.getTableName());
        TableMetaData meta = metaOf(uq.getTableName());
        Ctx ctx = new Ctx(table, uq.getJoins());
        QuerySQL r = new QuerySQL();
        StringBuilder sb = new StringBuilder("UPDATE ").append(quote(table.getTableName())).append(" SET ");
        int n = 0;
        for (Map.Entry<String, Object> e : uq.getUpdateColumns().entrySet()) {
            if (!meta.hasColumn(e.getKey())) {
                throw new QueryConstructionException("Table " + table.getTableName() + " has no column " + e.getKey());
            }
            sb.append(n++ > 0 ? ", " : "").append(quote(e.getKey())).append(" = ");
            Object v = e.getValue();
            sb.append(v instanceof Column ? r.expr((Column) v, ctx) : r.param(v, meta.getColumnType(e.getKey())));
        }
        if (n == 0) {
            throw new QueryConstructionException("UpdateQuery on " + table.getTableName() + " sets no column");
        }
        sb.append(r.restriction(table, uq.getJoins(), uq.getCriteria(), ctx));
        return new Statement(sb.toString(), r.params, new ArrayList<>());
    }

    public static Statement delete(DeleteQuery query) throws QueryConstructionException {
        if (!(query instanceof DeleteQueryImpl)) {
            throw new QueryConstructionException("Unsupported DeleteQuery " + query);
        }
        DeleteQueryImpl dq = (DeleteQueryImpl) query;
        Table table = Table.getTable(dq.getTableName());
        metaOf(dq.getTableName());
        Ctx ctx = new Ctx(table, dq.getJoins());
        QuerySQL r = new QuerySQL();
        String sql = "DELETE FROM " + quote(table.getTableName()) + r.restriction(table, dq.getJoins(), dq.getCriteria(), ctx);
        return new Statement(sql, r.params, new ArrayList<>());
    }

    /** DELETE FROM the table of the criteria's (first) column WHERE criteria. */
    public static Statement delete(Criteria criteria) throws QueryConstructionException {
        String table = firstTable(criteria);
        if (table == null) {
            throw new QueryConstructionException("The criteria names no table: " + criteria);
        }
        DeleteQueryImpl query = new DeleteQueryImpl(table);
        query.setCriteria(criteria);
        return delete(query);
    }

    /** True for a COUNT column. */
    public static boolean isCount(Column column) {
        return Column.COUNT.equals(column.function);
    }

    /** True when the query has a GROUP BY clause. */
    public static boolean isGrouped(SelectQuery query) throws QueryConstructionException {
        return impl(query).getGroupByClause() != null;
    }

    /** The table alias of the first column the criteria names. */
    public static String firstTable(Criteria criteria) {
        if (criteria == null) {
            return null;
        }
        if (criteria.isLeaf()) {
            return criteria.column.getTableAlias();
        }
        String t = firstTable(criteria.left);
        return t != null ? t : firstTable(criteria.right);
    }

    /** A quoted lower-case identifier. */
    public static String quote(String identifier) {
        return "\"" + identifier.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    // ------------------------------------------------------------------ SELECT

    private static SelectQueryImpl impl(SelectQuery query) throws QueryConstructionException {
        if (!(query instanceof SelectQueryImpl)) {
            throw new QueryConstructionException("Unsupported SelectQuery " + query);
        }
        return (SelectQueryImpl) query;
    }

    private String select(SelectQueryImpl q, List<Column> override, boolean forDataObject, boolean withOrderAndRange,
            List<Item> items) throws QueryConstructionException {
        Ctx ctx = new Ctx(q.getBaseTable(), q.getJoins());
        GroupByClause groupBy = q.getGroupByClause();
        items.addAll(items(override != null ? override : q.getSelectColumns(), ctx));
        if (forDataObject && groupBy == null && !q.isDistinct()) {
            addPrimaryKeys(items, ctx);
        }
        List<SortColumn> sorts = withOrderAndRange ? q.getSortColumns() : new ArrayList<>();
        if (q.isDistinct()) {
            for (SortColumn s : sorts) { // SELECT DISTINCT needs its ORDER BY columns selected
                Column c = s.getColumn();
                if (!c.isPlain() || findLabel(items, c) != null) {
                    continue;
                }
                boolean present = false;
                for (Item item : items) {
                    present |= item.column.isPlain() && c.equals(new Column(item.column.getTableAlias(), item.column.getColumnName()));
                }
                if (!present) {
                    items.add(new Item(c, "sort_" + items.size(), false, false, null));
                }
            }
        }
        StringBuilder sb = new StringBuilder("SELECT ");
        if (q.isDistinct()) {
            sb.append("DISTINCT ");
        }
        if (items.isEmpty()) {
            sb.append("1"); // e.g. only derived tables without columns
        }
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            sb.append(i > 0 ? ", " : "").append(expr(item.column, ctx)).append(" AS ").append(quote(item.label));
        }
        List<String> extraWhere = new ArrayList<>();
        sb.append(" FROM ").append(from(q.getBaseTable(), q.getJoins(), ctx, extraWhere));
        String where = where(q.getCriteria(), extraWhere, ctx);
        if (!where.isEmpty()) {
            sb.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            List<String> cols = new ArrayList<>();
            for (Column c : groupBy.getGroupByColumns()) {
                if (c.function == null && !"*".equals(c.getColumnName())) {
                    cols.add(expr(c, ctx));
                }
            }
            if (!cols.isEmpty()) {
                sb.append(" GROUP BY ").append(String.join(", ", cols));
            }
            if (groupBy.getHavingCriteria() != null) {
                sb.append(" HAVING ").append(crit(groupBy.getHavingCriteria(), ctx));
            }
        }
        if (!sorts.isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < sorts.size(); i++) {
                SortColumn s = sorts.get(i);
                String label = findLabel(items, s.getColumn());
                sb.append(i > 0 ? ", " : "").append(label != null ? quote(label) : expr(s.getColumn(), ctx))
                        .append(s.isAscending() ? " ASC" : " DESC");
            }
        }
        Range range = withOrderAndRange ? q.getRange() : null;
        if (range != null) {
            if (range.getNumOfObjects() > 0) {
                sb.append(" LIMIT ").append(param(range.getNumOfObjects(), null));
            }
            if (range.getStartIndex() > 0) {
                sb.append(" OFFSET ").append(param(range.getStartIndex(), null));
            }
        }
        return sb.toString();
    }

    /** The label of a select item a sort column without table refers to. */
    private static String findLabel(List<Item> items, Column sort) {
        if (sort.getTableAlias() != null || !sort.isPlain()) {
            return null;
        }
        for (Item item : items) {
            if (item.visible && item.label.equalsIgnoreCase(sort.getColumnName())) {
                return item.label;
            }
        }
        return null;
    }

    private List<Item> items(List<Column> columns, Ctx ctx) throws QueryConstructionException {
        List<Item> items = new ArrayList<>();
        if (columns.isEmpty()) {
            columns = Collections.singletonList(new Column(null, "*")); // no select column: all of them
        }
        for (Column c : columns) {
            if (c.isPlain() && "*".equals(c.getColumnName())) {
                if (c.getTableAlias() == null) {
                    for (Table t : ctx.tables.values()) {
                        expand(t, items);
                    }
                } else {
                    Table t = ctx.get(c.getTableAlias());
                    if (t == null) {
                        throw new QueryConstructionException("Table " + c.getTableAlias() + " is not part of the query");
                    }
                    expand(t, items);
                }
            } else {
                String label = c.getColumnAlias() != null ? c.getColumnAlias() : c.getColumnName();
                Table owner = c.isPlain() ? ctx.get(c.getTableAlias()) : null;
                items.add(new Item(c, label, true, true, owner instanceof DerivedTable ? null : owner));
            }
        }
        return items;
    }

    private void expand(Table t, List<Item> items) throws QueryConstructionException {
        if (t instanceof DerivedTable) {
            SelectQueryImpl sub = impl(((DerivedTable) t).getSubQuery());
            for (Item inner : items(sub.getSelectColumns(), new Ctx(sub.getBaseTable(), sub.getJoins()))) {
                items.add(new Item(new Column(t.getTableAlias(), inner.label), inner.label, true, false, null));
            }
            return;
        }
        for (String col : metaOf(t.getTableName()).getColumnNames()) {
            String name = col.toUpperCase(Locale.ROOT);
            items.add(new Item(new Column(t.getTableAlias(), name), name, true, true, t));
        }
    }

    private void addPrimaryKeys(List<Item> items, Ctx ctx) throws QueryConstructionException {
        Map<String, Table> owners = new LinkedHashMap<>();
        for (Item item : items) {
            if (item.rowValue) {
                owners.putIfAbsent(key(item.ownerAlias), ctx.get(item.ownerAlias));
            }
        }
        for (Table t : owners.values()) {
            for (String pk : metaOf(t.getTableName()).getPrimaryKey()) {
                boolean present = false;
                for (Item item : items) {
                    present |= item.rowValue && item.ownerAlias.equalsIgnoreCase(t.getTableAlias()) && item.getColumnName().equalsIgnoreCase(pk);
                }
                if (!present) {
                    String name = pk.toUpperCase(Locale.ROOT);
                    items.add(new Item(new Column(t.getTableAlias(), name), t.getTableAlias() + "." + name, false, true, t));
                }
            }
        }
    }

    private String from(Table base, List<Join> joins, Ctx ctx, List<String> extraWhere) throws QueryConstructionException {
        StringBuilder sb = new StringBuilder(table(base));
        Set<String> present = new HashSet<>();
        present.add(key(base.getTableAlias()));
        List<Join> pending = new ArrayList<>(joins);
        while (!pending.isEmpty()) {
            Join next = null;
            for (Join j : pending) {
                if (present.contains(key(j.getBaseTable().getTableAlias())) || present.contains(key(j.getReferencedTable().getTableAlias()))) {
                    next = j;
                    break;
                }
            }
            if (next == null) {
                next = pending.get(0); // refers to no table of the query so far; the database will say so
            }
            pending.remove(next);
            boolean hasBase = present.contains(key(next.getBaseTable().getTableAlias()));
            boolean hasRef = present.contains(key(next.getReferencedTable().getTableAlias()));
            if (hasBase && hasRef) {
                if (next.getJoinType() == Join.INNER_JOIN) {
                    extraWhere.add(joinCondition(next, ctx)); // both tables are joined already: keep the condition
                }
                continue;
            }
            Table added = hasRef && !hasBase ? next.getBaseTable() : next.getReferencedTable();
            String type = next.getJoinType() == Join.INNER_JOIN ? " INNER JOIN " : (added == next.getBaseTable() ? " RIGHT JOIN " : " LEFT JOIN ");
            String joined = table(added); // a derived table's parameters come before those of its ON condition
            sb.append(type).append(joined).append(" ON ").append(joinCondition(next, ctx));
            present.add(key(added.getTableAlias()));
        }
        return sb.toString();
    }

    private String table(Table t) throws QueryConstructionException {
        if (t instanceof DerivedTable) {
            List<Item> ignored = new ArrayList<>();
            return "(" + select(impl(((DerivedTable) t).getSubQuery()), null, false, true, ignored) + ") " + quote(t.getTableAlias());
        }
        String s = quote(t.getTableName());
        return t.getTableAlias().equalsIgnoreCase(t.getTableName()) ? s : s + " " + quote(t.getTableAlias());
    }

    private String joinCondition(Join j, Ctx ctx) throws QueryConstructionException {
        if (j.criteria() != null) {
            return crit(j.criteria(), ctx);
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < j.baseColumns().length; i++) {
            parts.add(quote(j.getBaseTable().getTableAlias()) + "." + quote(j.baseColumns()[i]) + " = "
                    + quote(j.getReferencedTable().getTableAlias()) + "." + quote(j.referencedColumns()[i]));
        }
        return parts.size() == 1 ? parts.get(0) : "(" + String.join(" AND ", parts) + ")";
    }

    private String where(Criteria criteria, List<String> extra, Ctx ctx) throws QueryConstructionException {
        List<String> parts = new ArrayList<>(extra);
        if (criteria != null) {
            parts.add(crit(criteria, ctx));
        }
        return String.join(" AND ", parts);
    }

    /** WHERE of an UPDATE / DELETE; with joins the rows are picked by ctid through a sub-select. */
    private String restriction(Table table, List<Join> joins, Criteria criteria, Ctx ctx) throws QueryConstructionException {
        if (joins.isEmpty()) {
            return criteria == null ? "" : " WHERE " + crit(criteria, ctx);
        }
        List<String> extra = new ArrayList<>();
        String from = from(table, joins, ctx, extra);
        String where = where(criteria, extra, ctx);
        return " WHERE ctid IN (SELECT " + quote(table.getTableAlias()) + ".ctid FROM " + from + (where.isEmpty() ? "" : " WHERE " + where) + ")";
    }

    // ------------------------------------------------------------------ expressions

    private String expr(Column c, Ctx ctx) throws QueryConstructionException {
        if (c instanceof CaseExpression) {
            CaseExpression ce = (CaseExpression) c;
            StringBuilder sb = new StringBuilder("CASE");
            for (int i = 0; i < ce.whenCriteria.size(); i++) {
                Object v = ce.thenValues.get(i);
                sb.append(" WHEN ").append(crit(ce.whenCriteria.get(i), ctx)).append(" THEN ")
                        .append(v instanceof Column ? expr((Column) v, ctx) : param(v, null));
            }
            return sb.append(" END").toString();
        }
        String declared = c.declaredSQLType();
        if (c.function != null) {
            Column arg = c.argument;
            String inner = (arg.distinct ? "DISTINCT " : "") + expr(arg, ctx);
            String argType = sqlType(arg, ctx);
            switch (c.function) {
                case Column.COUNT:
                    return cast("COUNT(" + inner + ")", declared != null ? declared : "int4");
                case Column.SUM:
                    return cast("SUM(" + inner + ")", declared != null ? declared : integral(argType));
                case Column.AVG:
                    if ("int4".equals(declared) || "int8".equals(declared)) {
                        return cast("FLOOR(AVG(" + inner + "))", declared);
                    }
                    return cast("AVG(" + inner + ")", declared);
                default:
                    return cast(c.function + "(" + inner + ")", declared != null && !declared.equals(argType) ? declared : null);
            }
        }
        if (c.operation != null) {
            String op;
            switch (c.operation) {
                case ADD:
                    op = " + ";
                    break;
                default:
                    throw new QueryConstructionException("Unsupported operation " + c.operation);
            }
            return cast("(" + operand(c.leftOperand, ctx) + op + operand(c.rightOperand, ctx) + ")", declared);
        }
        if ("*".equals(c.getColumnName())) {
            return c.getTableAlias() == null ? "*" : quote(c.getTableAlias()) + ".*";
        }
        return c.getTableAlias() == null ? quote(c.getColumnName()) : quote(c.getTableAlias()) + "." + quote(c.getColumnName());
    }

    private String operand(Object o, Ctx ctx) throws QueryConstructionException {
        return o instanceof Column ? expr((Column) o, ctx) : param(o, null);
    }

    private static String integral(String type) {
        if ("int2".equals(type) || "int4".equals(type)) {
            return "int4";
        }
        return "int8".equals(type) ? "int8" : null;
    }

    private static String cast(String sql, String type) {
        if (type == null) {
            return sql;
        }
        switch (type) {
            case "int4":
                return "CAST(" + sql + " AS INTEGER)";
            case "int8":
                return "CAST(" + sql + " AS BIGINT)";
            case "bool":
                return "CAST(" + sql + " AS BOOLEAN)";
            case "text":
                return "CAST(" + sql + " AS TEXT)";
            case "float8":
                return "CAST(" + sql + " AS DOUBLE PRECISION)";
            case "numeric":
                return "CAST(" + sql + " AS NUMERIC)";
            default:
                return sql;
        }
    }

    /** The PostgreSQL type of a column expression, or null when unknown. */
    private String sqlType(Column c, Ctx ctx) throws QueryConstructionException {
        String declared = c.declaredSQLType();
        if (declared != null || c instanceof CaseExpression) {
            return declared;
        }
        if (c.function != null) {
            switch (c.function) {
                case Column.COUNT:
                    return "int4";
                case Column.AVG:
                    return "numeric";
                case Column.SUM:
                    return integral(sqlType(c.argument, ctx));
                default:
                    return sqlType(c.argument, ctx);
            }
        }
        if (c.operation != null) {
            return c.leftOperand instanceof Column ? sqlType((Column) c.leftOperand, ctx) : null;
        }
        String name = c.getColumnName();
        if (name == null || "*".equals(name)) {
            return null;
        }
        Table t = ctx.get(c.getTableAlias());
        if (t == null && c.getTableAlias() == null) {
            for (Table candidate : ctx.tables.values()) {
                TableMetaData meta = candidate instanceof DerivedTable ? null : TableMetaData.get(candidate.getTableName());
                if (meta != null && meta.hasColumn(name)) {
                    return meta.getColumnType(name);
                }
            }
            return null;
        }
        if (t instanceof DerivedTable) {
            SelectQueryImpl sub = impl(((DerivedTable) t).getSubQuery());
            Ctx subCtx = new Ctx(sub.getBaseTable(), sub.getJoins());
            for (Item item : items(sub.getSelectColumns(), subCtx)) {
                if (item.label.equalsIgnoreCase(name)) {
                    return sqlType(item.column, subCtx);
                }
            }
            return null;
        }
        TableMetaData meta = TableMetaData.get(t != null ? t.getTableName() : c.getTableAlias());
        return meta == null ? null : meta.getColumnType(name);
    }

    private String crit(Criteria c, Ctx ctx) throws QueryConstructionException {
        if (!c.isLeaf()) {
            return "(" + crit(c.left, ctx) + (c.isAnd ? " AND " : " OR ") + crit(c.right, ctx) + ")";
        }
        String lhs = expr(c.column, ctx);
        Object v = c.value instanceof Column ? c.value : GeneratedKey.unwrap(c.value);
        if (v instanceof Column) {
            String rhs = expr((Column) v, ctx);
            switch (c.comparator) {
                case QueryConstants.EQUAL:
                    return lhs + " = " + rhs;
                case QueryConstants.NOT_EQUAL:
                    return lhs + " <> " + rhs;
                case QueryConstants.GREATER_THAN:
                    return lhs + " > " + rhs;
                case QueryConstants.LESS_EQUAL:
                    return lhs + " <= " + rhs;
                case QueryConstants.LESS_THAN:
                    return lhs + " < " + rhs;
                default:
                    throw new QueryConstructionException("Comparator " + c.comparator + " is not supported between columns");
            }
        }
        String type = sqlType(c.column, ctx);
        List<Object> list = Criteria.asList(v);
        switch (c.comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL: {
                boolean not = c.comparator == QueryConstants.NOT_EQUAL;
                if (list != null) {
                    return in(lhs, list, type, not, c.caseSensitive);
                }
                if (v == null) {
                    return lhs + (not ? " IS NOT NULL" : " IS NULL");
                }
                Object value = TableMetaData.coerce(v, type);
                if (!c.caseSensitive && value instanceof String) {
                    return "LOWER(CAST(" + lhs + " AS TEXT))" + (not ? " <> " : " = ") + "LOWER(" + param(value, null) + ")";
                }
                return lhs + (not ? " <> " : " = ") + param(value, null);
            }
            case QueryConstants.GREATER_THAN:
                return lhs + " > " + param(v, type);
            case QueryConstants.LESS_EQUAL:
                return lhs + " <= " + param(v, type);
            case QueryConstants.LESS_THAN:
                return lhs + " < " + param(v, type);
            case QueryConstants.LIKE:
            case QueryConstants.CONTAINS: {
                if (v == null) {
                    return "1 = 0";
                }
                Object pattern = GeneratedKey.unwrap(v);
                String text = c.comparator == QueryConstants.LIKE ? String.valueOf(pattern) : "%" + escapeLike(String.valueOf(pattern)) + "%";
                return "CAST(" + lhs + " AS TEXT)" + (c.caseSensitive ? " LIKE " : " ILIKE ") + param(text, null);
            }
            case QueryConstants.IN:
            case QueryConstants.NOT_IN: {
                List<Object> values = list != null ? list : new ArrayList<>(Collections.singletonList(v));
                return in(lhs, values, type, c.comparator == QueryConstants.NOT_IN, c.caseSensitive);
            }
            default:
                throw new QueryConstructionException("Unsupported comparator " + c.comparator);
        }
    }

    private String in(String lhs, List<Object> values, String type, boolean not, boolean caseSensitive) throws QueryConstructionException {
        List<Object> coerced = new ArrayList<>();
        boolean hasNull = false;
        boolean text = false;
        for (Object o : values) {
            Object value = TableMetaData.coerce(o, type);
            if (value == null) {
                hasNull = true;
            } else {
                coerced.add(value);
                text |= value instanceof String;
            }
        }
        if (not && hasNull) {
            return "1 = 0"; // x NOT IN (..., NULL) is never true
        }
        if (coerced.isEmpty()) {
            return not ? "1 = 1" : (hasNull ? lhs + " IS NULL" : "1 = 0");
        }
        boolean lower = !caseSensitive && text;
        List<String> ps = new ArrayList<>();
        for (Object value : coerced) {
            String p = param(value, null);
            ps.add(lower ? "LOWER(" + p + ")" : p);
        }
        String left = lower ? "LOWER(CAST(" + lhs + " AS TEXT))" : lhs;
        String sql = left + (not ? " NOT IN (" : " IN (") + String.join(", ", ps) + ")";
        return hasNull ? "(" + sql + " OR " + lhs + " IS NULL)" : sql;
    }

    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** Adds a parameter (converted to the SQL type when given) and returns its placeholder. */
    private String param(Object value, String type) throws QueryConstructionException {
        Object v = TableMetaData.coerce(value, type);
        if (v instanceof GeneratedKey) {
            throw new QueryConstructionException("The value " + v + " is generated when its row is added, which has not happened yet");
        }
        params.add(v);
        return "?";
    }

    private static TableMetaData metaOf(String table) throws QueryConstructionException {
        TableMetaData meta = TableMetaData.get(table);
        if (meta == null) {
            throw new QueryConstructionException("Unknown table " + table);
        }
        return meta;
    }

    private static String key(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }
}
