// Stand-in for the host's persistence layer: the DataObject implementation. It keeps the rows per
// table (in order) and the pending inserts, updates and deletes that Persistence writes.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WritableDataObject implements DataObject {
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private final Map<String, String> tableNames = new LinkedHashMap<>();
    final List<Row> inserts = new ArrayList<>();
    final List<Row> updates = new ArrayList<>();
    final List<Row> deletes = new ArrayList<>();

    public WritableDataObject() {
    }

    /** A row read from the database (no pending change). */
    void addLoaded(Row row) {
        rows(row.alias, true).add(row);
    }

    @Override
    public void addRow(Row row) {
        if (contains(row)) {
            return;
        }
        rows(row.alias, true).add(row);
        if (row.isNew && !row.blind) {
            inserts.add(row);
        }
    }

    @Override
    public void updateRow(Row row) {
        if (!contains(row)) {
            rows(row.alias, true).add(row);
        }
        if (indexOf(inserts, row) >= 0) {
            return; // still to be inserted, with its current values
        }
        if (row.isNew) {
            row.blind = true;
        }
        if (indexOf(updates, row) < 0) {
            updates.add(row);
        }
    }

    @Override
    public void updateBlindly(Row row) {
        row.blind = true;
        if (!contains(row)) {
            rows(row.alias, true).add(row);
        }
        int i = indexOf(inserts, row);
        if (i >= 0) {
            inserts.remove(i);
        }
        if (indexOf(updates, row) < 0) {
            updates.add(row);
        }
    }

    @Override
    public void deleteRow(Row row) {
        List<Row> list = rows(row.alias, false);
        int i = list == null ? -1 : indexOf(list, row);
        if (i >= 0) {
            list.remove(i);
        }
        i = indexOf(updates, row);
        if (i >= 0) {
            updates.remove(i);
        }
        i = indexOf(inserts, row);
        if (i >= 0) {
            inserts.remove(i);
        } else if (!row.isNew && indexOf(deletes, row) < 0) {
            deletes.add(row);
        }
    }

    @Override
    public void deleteRows(String tableName, Criteria criteria) {
        Iterator<Row> it = getRows(tableName, criteria);
        while (it.hasNext()) {
            deleteRow(it.next());
        }
    }

    @Override
    public Row getRow(String tableName) {
        return getRow(tableName, null);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        Iterator<Row> it = getRows(tableName, criteria);
        return it.hasNext() ? it.next() : null;
    }

    @Override
    public Iterator<Row> getRows(String tableName) {
        return getRows(tableName, null);
    }

    /** A snapshot: the caller may delete rows while iterating. */
    @Override
    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        List<Row> result = new ArrayList<>();
        List<Row> list = rows(tableName, false);
        if (list != null) {
            for (Row row : list) {
                if (criteria == null || criteria.matches(row)) {
                    result.add(row);
                }
            }
        }
        return result.iterator();
    }

    @Override
    public Row getFirstRow(String tableName) {
        return getRow(tableName, null);
    }

    @Override
    public Object getFirstValue(String tableName, String columnName) {
        Row row = getRow(tableName, null);
        return row == null ? null : row.get(columnName);
    }

    @Override
    public Object getValue(String tableName, String columnName, Criteria criteria) {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    @Override
    public boolean containsTable(String tableName) {
        List<Row> list = rows(tableName, false);
        return list != null && !list.isEmpty();
    }

    @Override
    public boolean isEmpty() {
        for (List<Row> list : tables.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The tables that have rows, as first named. */
    @Override
    public List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                names.add(tableNames.get(e.getKey()));
            }
        }
        return names;
    }

    void clearPending() {
        inserts.clear();
        updates.clear();
        deletes.clear();
    }

    private boolean contains(Row row) {
        List<Row> list = rows(row.alias, false);
        return list != null && indexOf(list, row) >= 0;
    }

    private List<Row> rows(String tableName, boolean create) {
        String key = tableName.toLowerCase(Locale.ROOT);
        List<Row> list = tables.get(key);
        if (list == null && create) {
            list = new ArrayList<>();
            tables.put(key, list);
            tableNames.put(key, tableName);
        }
        return list;
    }

    private static int indexOf(List<Row> list, Row row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataObject");
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            sb.append("\n  ").append(tableNames.get(e.getKey())).append(": ").append(e.getValue());
        }
        return sb.toString();
    }
}
