// Stand-in for the host's dashboard page: /dashboard/card/{card} returns the count cards of the
// producer the add-on registered as dashboard.card.<card>; /dashboard/graph/{graph} returns the
// graph's entries from the registered graph producer and the chart the registered chart generator
// builds of them ({"name", "entries", "chart"}). Request parameters go to the producers.
package com.me.devicemanagement.framework.webclient.graphs;

import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;
import com.me.ems.framework.common.core.handler.CardCountDataProvider;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DashboardServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger("DashboardLogger");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] path = request.getPathInfo() == null ? new String[0] : request.getPathInfo().split("/");
        if (path.length != 3) {
            response.sendError(404, "Use /dashboard/card/{card} or /dashboard/graph/{graph}");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            params.put(param.getKey(), param.getValue()[0]);
        }
        String body;
        try {
            if ("card".equals(path[1])) {
                CardCountDataProvider producer = AddOnSettings.instance("dashboard.card." + path[2]);
                if (producer == null) {
                    response.sendError(404, "No card " + path[2]);
                    return;
                }
                Properties cardProps = new Properties();
                cardProps.putAll(params);
                body = producer.getCountDataArray(path[2], cardProps).toJSONString();
            } else if ("graph".equals(path[1])) {
                body = graph(path[2], params).toJSONString();
            } else {
                response.sendError(404, "No dashboard part " + path[1]);
                return;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Dashboard request failed: " + request.getPathInfo(), e);
            response.sendError(500, String.valueOf(e));
            return;
        }
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(body);
    }

    private JSONObject graph(String name, HashMap<String, String> params) throws Exception {
        GraphDataProducer producer = AddOnSettings.instance("dashboard.graph.producer");
        List<GraphEntry> entries = producer.getGraphColumnsWithValues(name, params);
        ZohoChartJSONGeneratorImpl generator = AddOnSettings.instance("dashboard.chart.generator");
        generator.setChartDetails(name, params.get("type"), entries);
        JSONArray entryArray = new JSONArray();
        if (entries != null) {
            for (GraphEntry entry : entries) {
                JSONObject item = new JSONObject();
                item.put("name", entry.getName());
                item.put("label", entry.getLabel());
                item.put("value", entry.getValue());
                item.put("color", entry.getColor());
                item.put("actionLink", entry.getActionLink());
                entryArray.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("name", name);
        result.put("entries", entryArray);
        result.put("chart", generator.constructChartData());
        return result;
    }
}
