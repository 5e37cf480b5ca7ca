// Stand-in for the host's persistence layer: rows grouped per table, read with get... methods
// (a Criteria filters rows in memory) and changed with addRow / updateRow / updateBlindly /
// deleteRow(s); Persistence.add / update writes the changes.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.Iterator;
import java.util.List;

public interface DataObject {
    void addRow(Row row) throws DataAccessException;

    /** Marks a row of this DataObject as changed (its set columns are written by primary key). */
    void updateRow(Row row) throws DataAccessException;

    /** Updates a row that was not read: the columns set on it, by its primary key. */
    void updateBlindly(Row row) throws DataAccessException;

    void deleteRow(Row row) throws DataAccessException;

    void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

    /** The first row of the table, or null. */
    Row getRow(String tableName) throws DataAccessException;

    /** The first row of the table matching the criteria, or null. */
    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    Iterator<Row> getRows(String tableName) throws DataAccessException;

    Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Object getFirstValue(String tableName, String columnName) throws DataAccessException;

    Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

    boolean containsTable(String tableName);

    boolean isEmpty();

    List<String> getTableNames();
}
