// Stand-in for the host's own web pages that call into the add-on (views, dashboards, ...), by
// path. Each later part of the host adds its page here.
package com.me.devicemanagement.framework.server.starter;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.http.HttpServlet;

public final class HostPages {
    private HostPages() {
    }

    static Map<String, HttpServlet> pages() {
        return new LinkedHashMap<>();
    }
}
