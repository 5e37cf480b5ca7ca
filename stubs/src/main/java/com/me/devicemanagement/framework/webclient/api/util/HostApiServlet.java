// Stand-in for the host's API route: /apiview/... hands an API request to the add-on's API handler and view controller.
package com.me.devicemanagement.framework.webclient.api.util;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HostApiServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(501, "stand-in: not written yet");
    }
}
