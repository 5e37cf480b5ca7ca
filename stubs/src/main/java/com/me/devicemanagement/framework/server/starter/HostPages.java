// Stand-in for the host's own web pages that call into the add-on, by path.
package com.me.devicemanagement.framework.server.starter;

import com.me.devicemanagement.framework.webclient.api.util.HostApiServlet;
import com.me.devicemanagement.framework.webclient.graphs.DashboardServlet;
import com.me.devicemanagement.framework.webclient.views.HostViewServlet;
import com.me.devicemanagement.framework.webclient.views.LiteFilterServlet;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.http.HttpServlet;

public final class HostPages {
    private HostPages() {
    }

    static Map<String, HttpServlet> pages() {
        Map<String, HttpServlet> pages = new LinkedHashMap<>();
        pages.put("/views/*", new HostViewServlet());
        pages.put("/filters/*", new LiteFilterServlet());
        pages.put("/dashboard/*", new DashboardServlet());
        pages.put("/apiview/*", new HostApiServlet());
        pages.put("/host/events/*", new HostEventServlet());
        pages.put("/host/customgroups/*", new HostCustomGroupServlet());
        pages.put("/host/*", new HostTaskServlet());
        return pages;
    }
}
