// Stand-in for the host's DB utilities (only the members the add-on calls): record counts of a
// SelectQuery or of a table under a Criteria, and the values of one column of DataObject rows.
// Counts run in the thread's transaction when one is open.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.QuerySQL;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DBUtil {
    private DBUtil() {
    }

    /**
     * The count a query computes when its only select column is a COUNT (e.g. a distinct count)
     * and it has no GROUP BY; otherwise the number of rows the query returns.
     */
    public static int getRecordCount(SelectQuery query) throws DataAccessException {
        try {
            List<Column> columns = query.getSelectColumns();
            boolean countQuery = columns.size() == 1 && QuerySQL.isCount(columns.get(0)) && !QuerySQL.isGrouped(query);
            return number(countQuery ? QuerySQL.select(query, false) : QuerySQL.countRows(query)).intValue();
        } catch (QueryConstructionException e) {
            throw new DataAccessException("Unable to count " + query, e);
        }
    }

    /** COUNT(table.column) over the query's rows (its select columns, sort and range left out). */
    public static int getRecordCount(SelectQuery query, String tableName, String columnName) throws DataAccessException {
        return count(query, tableName, columnName, false).intValue();
    }

    /** COUNT(column) over the table's rows matching the criteria (null: all rows). */
    public static int getRecordCount(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        return count(tableQuery(tableName, criteria), tableName, columnName, false).intValue();
    }

    /** COUNT(DISTINCT table.column) over the query's rows (its select columns, sort and range left out). */
    public static long getRecordActualCount(SelectQuery query, String tableName, String columnName) throws DataAccessException {
        return count(query, tableName, columnName, true).longValue();
    }

    /** COUNT(column), the non-null values of the column, over the table's rows matching the criteria. */
    public static long getRecordActualCount(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        return count(tableQuery(tableName, criteria), tableName, columnName, false).longValue();
    }

    /** The column's value of each row, in order. */
    public static List getColumnValuesAsList(Iterator rows, String columnName) {
        List<Object> values = new ArrayList<>();
        while (rows != null && rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }

    private static SelectQuery tableQuery(String tableName, Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.setCriteria(criteria);
        return query;
    }

    private static Number count(SelectQuery query, String tableName, String columnName, boolean distinct) throws DataAccessException {
        try {
            return number(QuerySQL.count(query, tableName, columnName, distinct));
        } catch (QueryConstructionException e) {
            throw new DataAccessException("Unable to count " + query, e);
        }
    }

    private static Number number(QuerySQL.Statement statement) throws DataAccessException {
        try {
            DataSet ds = RelationalAPI.inSession(false, statement::executeForDataSet);
            Object value = ds.next() ? ds.getValue(1) : null;
            return value == null ? 0 : (value instanceof Number ? (Number) value : Long.valueOf(value.toString()));
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            throw new DataAccessException("Unable to count: " + statement, e);
        }
    }
}
