// Stand-in for the host server's start: prepares the database, runs the add-on's service (named in
// its settings) through create, start and asynchronous start, starts the scheduler and serves the
// web on localhost (port from host.port, default 8080). Files go under server.home (default
// ./server-home).
package com.me.devicemanagement.framework.server.starter;

import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.scheduler.HostScheduler;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import java.io.File;
import java.util.logging.Logger;
import org.eclipse.jetty.server.Server;

public final class HostStarter {
    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private HostStarter() {
    }

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.getInteger("host.port", 8080));
        LOGGER.info("Host stand-in serving on http://localhost:" + HostWebServer.port(server));
        server.join();
    }

    /** Starts the whole host with the add-on; port 0 picks a free port. */
    public static Server start(int port) throws Exception {
        if (System.getProperty("server.home") == null) {
            System.setProperty("server.home", new File("server-home").getAbsolutePath());
        }
        new File(System.getProperty("server.home")).mkdirs();
        HostDatabase.prepare();
        ServiceHandlerAPI service = AddOnSettings.instance("service.class");
        service.synchronousCreate(new WritableDataObject());
        service.synchronousStart();
        service.asynchronousStart();
        HostScheduler.start();
        return HostWebServer.start(port);
    }
}
