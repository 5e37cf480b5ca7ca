// Stand-in for the host's persistence service (what SyMUtil.getPersistence() hands out): reads a
// SelectQuery into a DataObject (rows per table, one row per primary key; a LEFT-joined table whose
// columns are all null gives no row), writes a DataObject's added / updated / deleted rows in one
// transaction (or in the thread's open one), filling database-generated keys, and runs
// UpdateQuery / DeleteQuery / delete-by-criteria. Values are converted to the column types.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMetaData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.QuerySQL;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Persistence {
    private static final Logger LOGGER = Logger.getLogger(Persistence.class.getName());
    private static final Persistence INSTANCE = new Persistence();

    protected Persistence() {
    }

    /** The persistence service (DataAccess's statics use the same one). */
    public static Persistence getPersistence() {
        return INSTANCE;
    }

    public static Persistence getInstance() {
        return INSTANCE;
    }

    public DataObject constructDataObject() {
        return new WritableDataObject();
    }

    // ------------------------------------------------------------------ reads

    public DataObject get(SelectQuery query) throws DataAccessException {
        try {
            QuerySQL.Statement st = QuerySQL.select(query, true);
            List<Object[]> rows = RelationalAPI.inSession(false, st::executeForRows);
            return toDataObject(st.getItems(), rows);
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            throw failure("Unable to read " + query, e);
        }
    }

    /** All columns of the table's rows that match the criteria (null: all rows). */
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    private static DataObject toDataObject(List<QuerySQL.Item> items, List<Object[]> rows) throws DataAccessException {
        Map<String, List<Integer>> groups = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isRowValue()) {
                groups.computeIfAbsent(items.get(i).getOwnerAlias().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(i);
            }
        }
        WritableDataObject dobj = new WritableDataObject();
        Map<String, Set<List<Object>>> seen = new HashMap<>();
        for (Object[] values : rows) {
            for (Map.Entry<String, List<Integer>> group : groups.entrySet()) {
                QuerySQL.Item first = items.get(group.getValue().get(0));
                List<String> columns = new ArrayList<>();
                List<Object> rowValues = new ArrayList<>();
                boolean allNull = true;
                for (int i : group.getValue()) {
                    columns.add(items.get(i).getColumnName());
                    rowValues.add(values[i]);
                    allNull &= values[i] == null;
                }
                if (allNull) {
                    continue;
                }
                Row row = Row.loaded(first.getOwnerTable(), first.getOwnerAlias(), columns, rowValues);
                TableMetaData meta = TableMetaData.get(first.getOwnerTable());
                List<Object> key = new ArrayList<>();
                boolean byPk = meta != null && !meta.getPrimaryKey().isEmpty();
                for (String pk : byPk ? meta.getPrimaryKey() : new ArrayList<String>()) {
                    byPk &= row.names.containsKey(pk);
                    key.add(row.values.get(pk));
                }
                if (!byPk) {
                    key = new ArrayList<>(row.names.keySet());
                    for (String column : row.names.keySet()) {
                        key.add(row.values.get(column));
                    }
                }
                if (seen.computeIfAbsent(group.getKey(), k -> new HashSet<>()).add(key)) {
                    dobj.addLoaded(row);
                }
            }
        }
        return dobj;
    }

    // ------------------------------------------------------------------ DataObject writes

    /** Writes the DataObject's pending changes (inserts, updates, deletes); returns it. */
    public DataObject add(DataObject dataObject) throws DataAccessException {
        return write(dataObject);
    }

    /** Writes the DataObject's pending changes (inserts, updates, deletes); returns it. */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        return write(dataObject);
    }

    private DataObject write(DataObject dataObject) throws DataAccessException {
        if (!(dataObject instanceof WritableDataObject)) {
            throw new DataAccessException("Unsupported DataObject " + dataObject);
        }
        WritableDataObject dobj = (WritableDataObject) dataObject;
        if (dobj.inserts.isEmpty() && dobj.updates.isEmpty() && dobj.deletes.isEmpty()) {
            return dobj;
        }
        List<GeneratedKey> resolved = new ArrayList<>();
        Map<Row, Map<String, Object>> written = new IdentityHashMap<>();
        try {
            RelationalAPI.inSession(true, conn -> {
                deleteRows(conn, dobj.deletes);
                insertRows(conn, dobj.inserts, resolved, written);
                updateRows(conn, dobj.updates, written);
                return null;
            });
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            for (GeneratedKey key : resolved) {
                key.unresolve();
            }
            throw failure("Unable to write the changes of a DataObject", e);
        }
        for (Map.Entry<Row, Map<String, Object>> e : written.entrySet()) {
            e.getKey().persisted(e.getValue());
        }
        for (Row row : dobj.deletes) {
            row.isNew = true;
        }
        dobj.clearPending();
        return dobj;
    }

    private static void deleteRows(Connection conn, List<Row> rows) throws SQLException, QueryConstructionException {
        List<Row> ordered = new ArrayList<>(rows);
        ordered.sort(Comparator.comparingInt((Row r) -> meta(r).getDepth()).reversed()); // children first
        for (Row row : ordered) {
            TableMetaData meta = meta(row);
            List<Object> params = new ArrayList<>();
            String sql = "DELETE FROM " + QuerySQL.quote(meta.getTableName()) + " WHERE " + match(row, meta, row.original, params);
            execute(conn, sql, params);
        }
    }

    private static void insertRows(Connection conn, List<Row> rows, List<GeneratedKey> resolved, Map<Row, Map<String, Object>> written)
            throws SQLException, QueryConstructionException {
        List<Row> pending = new ArrayList<>(rows);
        pending.sort(Comparator.comparingInt((Row r) -> meta(r).getDepth())); // parents first, stable
        while (!pending.isEmpty()) {
            Row next = null;
            for (Row row : pending) {
                if (ready(row, pending, rows)) {
                    next = row;
                    break;
                }
            }
            if (next == null) {
                throw new QueryConstructionException("The new rows wait for each other's generated keys: " + pending);
            }
            pending.remove(next);
            TableMetaData meta = meta(next);
            List<String> columns = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            List<GeneratedKey> own = new ArrayList<>();
            boolean overriding = false;
            for (String key : next.names.keySet()) {
                Object raw = next.raw(key);
                if (raw instanceof GeneratedKey && !((GeneratedKey) raw).isResolved()) {
                    own.add((GeneratedKey) raw);
                    continue;
                }
                if (!meta.hasColumn(key)) {
                    throw new QueryConstructionException("Table " + meta.getTableName() + " has no column " + next.names.get(key));
                }
                columns.add(QuerySQL.quote(key));
                params.add(value(raw, meta.getColumnType(key)));
                overriding |= meta.isGeneratedAlways(key);
            }
            String sql = "INSERT INTO " + QuerySQL.quote(meta.getTableName())
                    + (columns.isEmpty() ? " DEFAULT VALUES" : " (" + String.join(", ", columns) + ")"
                    + (overriding ? " OVERRIDING SYSTEM VALUE" : "") + " VALUES (" + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")")
                    + " RETURNING *";
            Map<String, Object> stored = returning(conn, sql, params);
            for (GeneratedKey key : own) {
                key.resolve(stored.get(key.column));
                resolved.add(key);
            }
            written.put(next, stored);
        }
    }

    /** A row is ready when every placeholder it holds is its own or already resolved. */
    private static boolean ready(Row row, List<Row> pending, List<Row> all) throws QueryConstructionException {
        for (Object value : row.values.values()) {
            if (value instanceof GeneratedKey && !((GeneratedKey) value).isResolved() && ((GeneratedKey) value).owner != row) {
                Row owner = ((GeneratedKey) value).owner;
                if (!containsRow(all, owner)) {
                    throw new QueryConstructionException(row + " refers to " + value + " of a row that is not being added");
                }
                if (containsRow(pending, owner)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean containsRow(List<Row> rows, Row row) {
        for (Row r : rows) {
            if (r == row) {
                return true;
            }
        }
        return false;
    }

    private static void updateRows(Connection conn, List<Row> rows, Map<Row, Map<String, Object>> written)
            throws SQLException, QueryConstructionException {
        for (Row row : rows) {
            TableMetaData meta = meta(row);
            List<String> pk = meta.getPrimaryKey();
            List<String> columns = new ArrayList<>();
            for (String key : row.blind ? row.names.keySet() : row.changed) {
                if (!(row.blind && pk.contains(key))) {
                    columns.add(key);
                }
            }
            if (columns.isEmpty()) {
                written.put(row, null);
                continue;
            }
            List<Object> params = new ArrayList<>();
            StringBuilder sql = new StringBuilder("UPDATE ").append(QuerySQL.quote(meta.getTableName())).append(" SET ");
            for (int i = 0; i < columns.size(); i++) {
                String key = columns.get(i);
                if (!meta.hasColumn(key)) {
                    throw new QueryConstructionException("Table " + meta.getTableName() + " has no column " + row.names.get(key));
                }
                sql.append(i > 0 ? ", " : "").append(QuerySQL.quote(key)).append(" = ?");
                params.add(value(row.raw(key), meta.getColumnType(key)));
            }
            if (row.blind && (pk.isEmpty() || !row.names.keySet().containsAll(pk))) {
                throw new QueryConstructionException("updateBlindly needs the primary key of " + row);
            }
            sql.append(" WHERE ").append(match(row, meta, row.blind ? row.values : row.original, params)).append(" RETURNING *");
            written.put(row, returning(conn, sql.toString(), params));
        }
    }

    /** WHERE by the primary key, or by every known value when the table has none. */
    private static String match(Row row, TableMetaData meta, Map<String, Object> values, List<Object> params) throws QueryConstructionException {
        List<String> keys = meta.getPrimaryKey().isEmpty() || !values.keySet().containsAll(meta.getPrimaryKey())
                ? new ArrayList<>(values.keySet()) : meta.getPrimaryKey();
        if (keys.isEmpty()) {
            throw new QueryConstructionException("No key to find " + row + " by");
        }
        List<String> parts = new ArrayList<>();
        for (String key : keys) {
            Object v = value(values.get(key), meta.getColumnType(key));
            if (v == null) {
                parts.add(QuerySQL.quote(key) + " IS NULL");
            } else {
                parts.add(QuerySQL.quote(key) + " = ?");
                params.add(v);
            }
        }
        return String.join(" AND ", parts);
    }

    private static Object value(Object raw, String type) throws QueryConstructionException {
        Object v = TableMetaData.coerce(raw, type);
        if (v instanceof GeneratedKey) {
            throw new QueryConstructionException("The value " + v + " is generated when its row is added, which has not happened yet");
        }
        return v;
    }

    private static Map<String, Object> returning(Connection conn, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            ResultSetMetaData md = rs.getMetaData();
            Map<String, Object> stored = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                stored.put(md.getColumnName(i).toLowerCase(Locale.ROOT), rs.getObject(i));
            }
            return stored;
        }
    }

    private static int execute(Connection conn, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params)) {
            return ps.executeUpdate();
        }
    }

    private static TableMetaData meta(Row row) {
        TableMetaData meta = TableMetaData.get(row.getTableName());
        if (meta == null) {
            throw new IllegalArgumentException("Unknown table " + row.getTableName());
        }
        return meta;
    }

    // ------------------------------------------------------------------ query writes

    /** Runs the UpdateQuery; returns the number of rows changed. */
    public int update(UpdateQuery query) throws DataAccessException {
        try {
            QuerySQL.Statement st = QuerySQL.update(query);
            return RelationalAPI.inSession(true, st::executeUpdate);
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            throw failure("Unable to update " + query.getTableName(), e);
        }
    }

    /** Runs the DeleteQuery; returns the number of rows deleted. */
    public int delete(DeleteQuery query) throws DataAccessException {
        try {
            QuerySQL.Statement st = QuerySQL.delete(query);
            return RelationalAPI.inSession(true, st::executeUpdate);
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            throw failure("Unable to delete from " + query.getTableName(), e);
        }
    }

    /** Deletes the rows of the criteria's table that match it; returns the number deleted. */
    public int delete(Criteria criteria) throws DataAccessException {
        try {
            QuerySQL.Statement st = QuerySQL.delete(criteria);
            return RelationalAPI.inSession(true, st::executeUpdate);
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            throw failure("Unable to delete " + criteria, e);
        }
    }

    private static DataAccessException failure(String message, Exception e) {
        LOGGER.log(Level.FINE, message, e);
        return new DataAccessException(message + ": " + e.getMessage(), e);
    }
}
