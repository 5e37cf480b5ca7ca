// Stand-in for the host's query API: table metadata (columns and their SQL types, primary keys,
// database-generated columns, foreign-key depth) read once from PostgreSQL's catalog and cached,
// plus the coercion of Java values to a column's SQL type.
package com.adventnet.db.api;

import com.adventnet.persistence.GeneratedKey;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TableMetaData {
    private static final Logger LOGGER = Logger.getLogger(TableMetaData.class.getName());
    private static Map<String, TableMetaData> cache;
    private static String cacheUrl;

    private final String name;
    private final Map<String, String> columnTypes = new LinkedHashMap<>();
    private final Set<String> generated = new HashSet<>();
    private final Set<String> generatedAlways = new HashSet<>();
    private final List<String> primaryKey = new ArrayList<>();
    private final Set<String> parents = new HashSet<>();
    private int depth = -1;

    private TableMetaData(String name) {
        this.name = name;
    }

    /** The metadata of a table (any case), or null when the database has no such table. */
    public static TableMetaData get(String tableName) {
        if (tableName == null) {
            return null;
        }
        String key = tableName.toLowerCase(Locale.ROOT);
        synchronized (TableMetaData.class) {
            String url = RelationalAPI.getURL();
            if (cache == null || !url.equals(cacheUrl)) {
                load(url);
            }
            TableMetaData meta = cache.get(key);
            if (meta == null) {
                load(url); // the schema may have been created since the last read
                meta = cache.get(key);
            }
            return meta;
        }
    }

    /** Forgets every cached table, e.g. after a test recreated the schema. */
    public static synchronized void clearCache() {
        cache = null;
        cacheUrl = null;
    }

    private static void load(String url) {
        Map<String, TableMetaData> tables = new HashMap<>();
        try (Connection conn = RelationalAPI.openConnection(); Statement st = conn.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT table_name, column_name, udt_name, is_identity, identity_generation, column_default"
                    + " FROM information_schema.columns WHERE table_schema = ANY (current_schemas(false))"
                    + " ORDER BY table_name, ordinal_position")) {
                while (rs.next()) {
                    String table = rs.getString(1).toLowerCase(Locale.ROOT);
                    TableMetaData meta = tables.computeIfAbsent(table, TableMetaData::new);
                    String column = rs.getString(2).toLowerCase(Locale.ROOT);
                    meta.columnTypes.put(column, rs.getString(3));
                    String columnDefault = rs.getString(6);
                    if ("YES".equals(rs.getString(4)) || (columnDefault != null && columnDefault.startsWith("nextval("))) {
                        meta.generated.add(column);
                        if ("ALWAYS".equals(rs.getString(5))) {
                            meta.generatedAlways.add(column);
                        }
                    }
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT cl.relname, a.attname FROM pg_index i"
                    + " JOIN pg_class cl ON cl.oid = i.indrelid JOIN pg_namespace n ON n.oid = cl.relnamespace"
                    + " JOIN LATERAL unnest(i.indkey) WITH ORDINALITY AS k(attnum, pos) ON true"
                    + " JOIN pg_attribute a ON a.attrelid = cl.oid AND a.attnum = k.attnum"
                    + " WHERE i.indisprimary AND n.nspname = ANY (current_schemas(false)) ORDER BY cl.relname, k.pos")) {
                while (rs.next()) {
                    TableMetaData meta = tables.get(rs.getString(1).toLowerCase(Locale.ROOT));
                    if (meta != null) {
                        meta.primaryKey.add(rs.getString(2).toLowerCase(Locale.ROOT));
                    }
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT cl.relname, p.relname FROM pg_constraint con"
                    + " JOIN pg_class cl ON cl.oid = con.conrelid JOIN pg_class p ON p.oid = con.confrelid"
                    + " JOIN pg_namespace n ON n.oid = cl.relnamespace"
                    + " WHERE con.contype = 'f' AND n.nspname = ANY (current_schemas(false))")) {
                while (rs.next()) {
                    TableMetaData meta = tables.get(rs.getString(1).toLowerCase(Locale.ROOT));
                    String parent = rs.getString(2).toLowerCase(Locale.ROOT);
                    if (meta != null && !parent.equals(meta.name)) {
                        meta.parents.add(parent);
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Unable to read the table metadata", e);
            throw new IllegalStateException("Unable to read the table metadata: " + e.getMessage(), e);
        }
        cache = tables;
        cacheUrl = url;
    }

    public String getTableName() {
        return name;
    }

    /** Lower-case column names in table order. */
    public List<String> getColumnNames() {
        return new ArrayList<>(columnTypes.keySet());
    }

    public boolean hasColumn(String column) {
        return column != null && columnTypes.containsKey(column.toLowerCase(Locale.ROOT));
    }

    /** The PostgreSQL type name (udt_name, e.g. int4, int8, bool, varchar) or null. */
    public String getColumnType(String column) {
        return column == null ? null : columnTypes.get(column.toLowerCase(Locale.ROOT));
    }

    /** Lower-case primary-key columns, empty when the table has none. */
    public List<String> getPrimaryKey() {
        return Collections.unmodifiableList(primaryKey);
    }

    /** True for identity and serial columns. */
    public boolean isGenerated(String column) {
        return column != null && generated.contains(column.toLowerCase(Locale.ROOT));
    }

    public boolean isGeneratedAlways(String column) {
        return column != null && generatedAlways.contains(column.toLowerCase(Locale.ROOT));
    }

    /** Length of the longest foreign-key path up to a table without parents (parents come first). */
    public int getDepth() {
        synchronized (TableMetaData.class) {
            return depth(new HashSet<>());
        }
    }

    private int depth(Set<String> seen) {
        if (depth >= 0) {
            return depth;
        }
        if (!seen.add(name)) {
            return 0; // a cycle: stop here
        }
        int d = 0;
        for (String parent : parents) {
            TableMetaData meta = cache == null ? null : cache.get(parent);
            if (meta != null) {
                d = Math.max(d, 1 + meta.depth(seen));
            }
        }
        depth = d;
        return d;
    }

    /**
     * Converts a value to the Java type of a PostgreSQL column type (int4 to Integer, int8 to Long,
     * bool to Boolean, text types to String, ...). A value that does not convert is returned as is,
     * so that the database reports the mismatch.
     */
    public static Object coerce(Object value, String sqlType) {
        value = GeneratedKey.unwrap(value);
        if (value == null || sqlType == null) {
            return value instanceof Character ? value.toString() : value;
        }
        try {
            switch (sqlType) {
                case "int2":
                case "int4":
                    if (value instanceof Integer) {
                        return value;
                    }
                    if (value instanceof Boolean) {
                        return ((Boolean) value) ? 1 : 0;
                    }
                    long l = value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValueExact();
                    return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
                case "int8":
                    if (value instanceof Long) {
                        return value;
                    }
                    if (value instanceof Boolean) {
                        return ((Boolean) value) ? 1L : 0L;
                    }
                    return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValueExact();
                case "bool":
                    if (value instanceof Boolean) {
                        return value;
                    }
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue() != 0;
                    }
                    String s = value.toString().trim().toLowerCase(Locale.ROOT);
                    if (s.equals("true") || s.equals("t") || s.equals("1") || s.equals("yes")) {
                        return Boolean.TRUE;
                    }
                    if (s.equals("false") || s.equals("f") || s.equals("0") || s.equals("no")) {
                        return Boolean.FALSE;
                    }
                    return value;
                case "varchar":
                case "text":
                case "bpchar":
                case "name":
                    return value instanceof String ? value : value.toString();
                case "float4":
                case "float8":
                    return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
                case "numeric":
                    return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            return value;
        }
    }
}
