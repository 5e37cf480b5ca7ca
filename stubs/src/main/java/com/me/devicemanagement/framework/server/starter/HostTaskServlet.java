// Stand-in for the host's admin pages of scheduled tasks, usage statistics and UI messages: /host/tasks/..., /host/metrack, /host/messages/...
package com.me.devicemanagement.framework.server.starter;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HostTaskServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(501, "stand-in: not written yet");
    }
}
