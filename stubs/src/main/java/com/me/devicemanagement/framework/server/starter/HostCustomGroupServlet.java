// Stand-in for the host's custom group pages that ask the add-ons about a group: /host/customgroups/...
package com.me.devicemanagement.framework.server.starter;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HostCustomGroupServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(501, "stand-in: not written yet");
    }
}
