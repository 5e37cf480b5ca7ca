// Stand-in for the host's query API: the rows of an executed SelectQuery, held in memory. Values
// are read by 1-based index or by column alias / name (case-insensitive; "Table.COLUMN" also
// matches a plain column of that table).
package com.adventnet.ds.query;

import java.sql.SQLException;
import java.util.List;

public class DataSet {
    private final String[] labels;
    private final String[] qualifiedNames;
    private final List<Object[]> rows;
    private int position = -1;
    private boolean closed;

    /** labels: the column aliases; qualifiedNames: "table.column" of plain columns, else null. */
    public DataSet(String[] labels, String[] qualifiedNames, List<Object[]> rows) {
        this.labels = labels;
        this.qualifiedNames = qualifiedNames;
        this.rows = rows;
    }

    public boolean next() throws SQLException {
        checkOpen();
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    public Object getValue(int index) throws SQLException {
        return current()[columnIndex(index)];
    }

    public Object getValue(String name) throws SQLException {
        return current()[indexOf(name)];
    }

    public int getColumnCount() throws SQLException {
        return labels.length;
    }

    public String getColumnName(int index) throws SQLException {
        return labels[columnIndex(index)];
    }

    public void close() throws SQLException {
        closed = true;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    private int columnIndex(int index) throws SQLException {
        if (index < 1 || index > labels.length) {
            throw new SQLException("Column index " + index + " out of range 1.." + labels.length);
        }
        return index - 1;
    }

    private int indexOf(String name) throws SQLException {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (qualifiedNames[i] != null && qualifiedNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new SQLException("The result has no column " + name);
    }

    private Object[] current() throws SQLException {
        checkOpen();
        if (position < 0 || position >= rows.size()) {
            throw new SQLException("No current row");
        }
        return rows.get(position);
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The DataSet is closed");
        }
    }
}
