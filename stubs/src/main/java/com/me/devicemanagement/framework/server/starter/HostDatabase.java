// Stand-in for the host's database setup: runs the host's schema, the add-on's schema (named in its
// settings) and the host's seed rows. Every statement is safe on a database that has them already.
package com.me.devicemanagement.framework.server.starter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMetaData;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public final class HostDatabase {
    private HostDatabase() {
    }

    public static void prepare() {
        run("host-schema.sql");
        run(AddOnSettings.get("schema"));
        run("host-seed.sql");
        TableMetaData.clearCache();
    }

    private static void run(String resource) {
        try (InputStream in = HostDatabase.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("SQL file not found: " + resource);
            }
            StringBuilder sql = new StringBuilder();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
            execute(sql.toString());
        } catch (IOException e) {
            throw new IllegalStateException("SQL file unreadable: " + resource, e);
        }
    }

    private static void execute(String sql) {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement statement = conn.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException("Schema setup failed: " + e.getMessage(), e);
        }
    }
}
