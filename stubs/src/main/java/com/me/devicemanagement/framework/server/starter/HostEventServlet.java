// Stand-in for the host's admin actions that fire events at the add-on: /host/events/... (domain added, computers deleted, custom group modified, add-on switched on or off).
package com.me.devicemanagement.framework.server.starter;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HostEventServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(501, "stand-in: not written yet");
    }
}
