// Stand-in for the host's relational API: PostgreSQL connections (settings from the system
// properties blm.db.url, blm.db.user, blm.db.password, read at each open) and the execution of a
// SelectQuery into an in-memory DataSet. Inside a thread's transaction (TransactionManagerImpl)
// getConnection() hands out that transaction's connection, wrapped so that close() does nothing.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.QuerySQL;
import com.adventnet.ds.query.SelectQuery;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class RelationalAPI {
    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    /** A piece of database work on one connection. */
    public interface Work<T> {
        T run(Connection conn) throws SQLException, QueryConstructionException;
    }

    private RelationalAPI() {
    }

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    static String getURL() {
        return System.getProperty("blm.db.url", "jdbc:postgresql://localhost:5432/blm");
    }

    /** A new plain connection (autocommit on) from the blm.db.* system properties. */
    public static Connection openConnection() throws SQLException {
        String url = getURL();
        Properties props = new Properties();
        props.setProperty("user", System.getProperty("blm.db.user", "postgres"));
        props.setProperty("password", System.getProperty("blm.db.password", "postgres"));
        if (!url.toLowerCase(Locale.ROOT).contains("stringtype=")) {
            props.setProperty("stringtype", "unspecified"); // text parameters take the type of their column
        }
        return DriverManager.getConnection(url, props);
    }

    /** The thread's transaction connection (close() does nothing) or a new connection. */
    public Connection getConnection() throws SQLException {
        Connection tx = TransactionManagerImpl.currentConnection();
        if (tx == null) {
            return openConnection();
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "close":
                            return null;
                        case "isClosed":
                            return false;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            try {
                                return method.invoke(tx, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /** Runs the query on the given connection and returns all its rows. */
    public DataSet executeQuery(SelectQuery query, Connection conn) throws QueryConstructionException, SQLException {
        QuerySQL.Statement st = QuerySQL.select(query, false);
        return runProtected(conn, c -> st.executeForDataSet(c));
    }

    /** The SQL text of the query (values appear as ? parameters). */
    public String getSelectSQL(SelectQuery query) throws QueryConstructionException {
        return QuerySQL.select(query, false).getSQL();
    }

    /**
     * Runs the work on the thread's transaction connection (under a savepoint, so that a failed
     * statement leaves the transaction usable) or, without a transaction, on a new connection; a
     * write then commits on its own.
     */
    public static <T> T inSession(boolean write, Work<T> work) throws SQLException, QueryConstructionException {
        Connection tx = TransactionManagerImpl.currentConnection();
        if (tx != null) {
            return runProtected(tx, work);
        }
        try (Connection conn = openConnection()) {
            if (!write) {
                return work.run(conn);
            }
            conn.setAutoCommit(false);
            try {
                T result = work.run(conn);
                conn.commit();
                return result;
            } catch (SQLException | QueryConstructionException | RuntimeException e) {
                conn.rollback();
                throw e;
            }
        }
    }

    /** Runs the work; on a connection inside a transaction a failure rolls back to a savepoint. */
    public static <T> T runProtected(Connection conn, Work<T> work) throws SQLException, QueryConstructionException {
        if (conn.getAutoCommit()) {
            return work.run(conn);
        }
        Savepoint sp = conn.setSavepoint();
        try {
            T result = work.run(conn);
            conn.releaseSavepoint(sp);
            return result;
        } catch (SQLException | QueryConstructionException | RuntimeException e) {
            try {
                conn.rollback(sp);
            } catch (SQLException e2) {
                LOGGER.log(Level.WARNING, "Unable to roll back to the savepoint", e2);
            }
            throw e;
        }
    }

    /** Prepares the SQL and binds the parameters in order. */
    public static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
        LOGGER.log(Level.FINE, "SQL: {0} {1}", new Object[]{sql, params});
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }

    /** Reads every row of the result set, all its columns. */
    public static List<Object[]> readRows(ResultSet rs) throws SQLException {
        int count = rs.getMetaData().getColumnCount();
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return rows;
    }
}
