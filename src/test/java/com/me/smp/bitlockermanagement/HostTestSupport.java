package com.me.smp.bitlockermanagement;

import com.me.devicemanagement.framework.server.scheduler.HostScheduler;
import com.me.devicemanagement.framework.server.starter.HostDatabase;
import com.me.devicemanagement.framework.server.starter.HostStarter;
import com.me.devicemanagement.framework.server.starter.HostWebServer;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.eclipse.jetty.server.Server;
import org.json.JSONObject;

/**
 * Starts the host stand-in with the add-on once per test run, on a free port, against the test
 * database (blm.test.db.url, default blm_test) whose schema it recreates; files go under
 * target/test-server-home. Requests go over HTTP as the seeded admin unless another user is named.
 */
public final class HostTestSupport {
    /**
     * One client serves every call; java.net.http clients are immutable and may be shared across
     * threads.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Server server;
    private static String baseUrl;

    private HostTestSupport() {
    }

    /**
     * Runs once per JVM: the null check under the class lock makes later calls return at once, so
     * the schema and the server folder are not wiped again between test classes.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // Must come before the schema drop below, which is meant to hit the test database named
        // here.
        System.setProperty("blm.db.url", System.getProperty("blm.test.db.url", "jdbc:postgresql://localhost:5432/blm_test"));
        Path home = Path.of("target", "test-server-home").toAbsolutePath();
        // Also recreates the folder, so server.home points at an existing, empty directory.
        deleteTree(home);
        System.setProperty("server.home", home.toString());
        // Runs before the server starts, so the host starts on an empty public schema.
        HostDB.update("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        // Port 0 lets the system pick a free port; the port actually bound is read back below.
        server = HostStarter.start(0);
        baseUrl = "http://localhost:" + HostWebServer.port(server);
    }

    /** Empties the database and the server's files, then seeds the host's rows and the add-on's schedules again. */
    public static void resetData() throws IOException {
        HostDB.update("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
        HostDatabase.prepare();
        HostScheduler.createWorkflowSchedules();
        // server.home is set only in start(), so calling this first gives Path.of(null) and a
        // NullPointerException.
        deleteTree(Path.of(System.getProperty("server.home")));
    }

    public static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return call(method, path, body, null);
    }

    /** An HTTP request to the running host as the named seeded user (the admin when null). */
    public static HttpResponse<String> call(String method, String path, String body, String user) throws Exception {
        // A null body sends no body, but the JSON content type is still set.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .header("Content-Type", "application/json");
        if (user != null) {
            request.header("X-User", user);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static JSONObject json(HttpResponse<String> response) {
        return new JSONObject(response.body());
    }

    public static List<Map<String, Object>> sql(String query, Object... params) {
        return HostDB.query(query, params);
    }

    private static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                // Reverse order deletes children before their folders; the result of File.delete
                // is ignored, so a file that cannot be deleted stays without an error.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // The root always exists afterwards, also when it was absent.
        Files.createDirectories(root);
    }
}
