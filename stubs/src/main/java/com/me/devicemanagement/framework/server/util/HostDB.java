// Stand-in helper of the host: plain parameterised SQL for the host's own tables, on the query
// layer's connection (so it joins the thread's open transaction).
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostDB {
    private HostDB() {
    }

    /** Runs an INSERT, UPDATE or DELETE; returns the number of rows changed. */
    public static int update(String sql, Object... params) {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + " : " + e.getMessage(), e);
        }
    }

    /** Runs a query; each row is a map from the lower-case column label to its value. */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(conn, sql, params);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + " : " + e.getMessage(), e);
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) {
        List<Map<String, Object>> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    /** The first column of every row. */
    public static <T> List<T> column(String sql, Object... params) {
        List<T> values = new ArrayList<>();
        for (Map<String, Object> row : query(sql, params)) {
            values.add((T) row.values().iterator().next());
        }
        return values;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
