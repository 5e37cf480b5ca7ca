// Stand-in for the host's persistence layer: one row of a table, column name -> value (names match
// case-insensitively). A new Row reading its database-generated key column gets a GeneratedKey
// placeholder that turns into the real key when the row is added.
package com.adventnet.persistence;

import com.adventnet.db.api.TableMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Row {
    private final String tableName;
    String alias;                                           // the DataObject key (table alias of a query)
    final Map<String, String> names = new LinkedHashMap<>(); // lower-case name -> name as given
    final Map<String, Object> values = new HashMap<>();
    final Set<String> changed = new LinkedHashSet<>();
    Map<String, Object> original = new HashMap<>();          // values as stored in the database
    boolean isNew = true;                                   // not read from / written to the database yet
    boolean blind;                                          // updated without being read (updateBlindly)

    public Row(String tableName) {
        this.tableName = tableName;
        this.alias = tableName;
    }

    static Row loaded(String tableName, String alias, List<String> columns, List<Object> rowValues) {
        Row row = new Row(tableName);
        row.alias = alias;
        for (int i = 0; i < columns.size(); i++) {
            String key = key(columns.get(i));
            if (!row.names.containsKey(key)) {
                row.names.put(key, columns.get(i));
                row.values.put(key, rowValues.get(i));
            }
        }
        row.original = new HashMap<>(row.values);
        row.isNew = false;
        return row;
    }

    public String getTableName() {
        return tableName;
    }

    /** The column names of the values this row holds. */
    public List<String> getColumns() {
        return new ArrayList<>(names.values());
    }

    public Object get(String columnName) {
        String key = key(columnName);
        if (values.containsKey(key)) {
            return GeneratedKey.unwrap(values.get(key));
        }
        if (isNew) {
            TableMetaData meta = TableMetaData.get(tableName);
            if (meta != null && meta.isGenerated(key)) {
                GeneratedKey placeholder = new GeneratedKey(this, key);
                names.put(key, columnName);
                values.put(key, placeholder);
                return placeholder;
            }
        }
        return null;
    }

    public void set(String columnName, Object value) {
        String key = key(columnName);
        names.putIfAbsent(key, columnName);
        values.put(key, value instanceof GeneratedKey && ((GeneratedKey) value).isResolved() ? GeneratedKey.unwrap(value) : value);
        changed.add(key);
    }

    /** The stored value, a GeneratedKey placeholder included. */
    Object raw(String key) {
        return values.get(key);
    }

    /** After a write: takes the database's values and forgets the changes. */
    void persisted(Map<String, Object> dbValues) {
        if (dbValues != null) {
            for (Map.Entry<String, Object> e : dbValues.entrySet()) {
                names.putIfAbsent(e.getKey(), e.getKey().toUpperCase(Locale.ROOT));
                values.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            e.setValue(GeneratedKey.unwrap(e.getValue()));
        }
        original = new HashMap<>(values);
        changed.clear();
        isNew = false;
        blind = false;
    }

    static String key(String columnName) {
        return columnName.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(tableName).append(" {");
        int i = 0;
        for (Map.Entry<String, String> e : names.entrySet()) {
            sb.append(i++ > 0 ? ", " : "").append(e.getValue()).append('=').append(values.get(e.getKey()));
        }
        return sb.append('}').toString();
    }
}
