// Stand-in for the host's dashboard page: /dashboard/card/{card} and /dashboard/graph/{graph} return the add-on's counts and charts.
package com.me.devicemanagement.framework.webclient.graphs;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DashboardServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(501, "stand-in: not written yet");
    }
}
