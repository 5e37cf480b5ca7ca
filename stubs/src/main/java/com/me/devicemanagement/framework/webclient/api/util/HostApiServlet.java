// Stand-in for the host's API route: an API request (query parameters, names in lower case, and the
// signed-in user) goes to the add-on's API handler or to its API view controller.
//   GET /apiview/handler/<method>  runs the public method <method>(APIRequest) of the class the add-on
//                                  registered as api.handler and answers its JSON.
//   GET /apiview/views/<cvName>    builds the report view's base query, lets the add-on's controller
//                                  (api.view.controller) change it and add its filters, scopes it to
//                                  the user's computers and answers {"view", "rows": [{column: value}]}.
// A view's base query comes from the add-on's view definitions (ViewDefinitions), as for /views.
package com.me.devicemanagement.framework.webclient.api.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.dcapi.ApiDataCollector;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.views.ViewDefinitions;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostApiServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] path = request.getPathInfo() == null ? new String[0] : request.getPathInfo().replaceFirst("^/", "").split("/");
        HashMap<Object, Object> params = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> params.put(name.toLowerCase(), values[0]));
        try {
            Object answer = null;
            if (path.length == 2 && path[0].equals("handler")) {
                answer = callHandler(path[1], new APIRequest(new RequestMapper.Entity.Request(null), params));
            } else if (path.length == 2 && path[0].equals("views") && ViewDefinitions.get(path[1]) != null && ViewDefinitions.get(path[1]).has("table")) {
                APIRequest apiRequest = new APIRequest(new RequestMapper.Entity.Request(new RequestMapper.Entity.Request.ViewConfiguration(path[1])), params);
                answer = new JSONObject().put("view", path[1]).put("rows", runView(path[1], apiRequest));
            }
            if (answer == null) {
                response.sendError(404, "No such API");
                return;
            }
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(answer.toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "API request failed: " + request.getPathInfo(), e);
            response.sendError(500, String.valueOf(e.getMessage()));
        }
    }

    /** The answer of the API handler's public method of that name taking an APIRequest, or null when there is none. */
    private static Object callHandler(String methodName, APIRequest apiRequest) throws Exception {
        Object handler = AddOnSettings.instance("api.handler");
        for (Method method : handler == null ? new Method[0] : handler.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1 && method.getParameterTypes()[0] == APIRequest.class) {
                Object answer = method.invoke(handler, apiRequest);
                return answer == null ? JSONObject.NULL : answer;
            }
        }
        return null;
    }

    private static JSONArray runView(String cvName, APIRequest apiRequest) throws Exception {
        SelectQuery query = ViewDefinitions.baseQuery(ViewDefinitions.get(cvName));
        ApiViewController controller = AddOnSettings.instance("api.view.controller");
        if (controller != null) {
            query = controller.updateSelectQuery(query, apiRequest);
            query = controller.setCriteria(query, apiRequest);
        }
        query = new ApiDataCollector().setRBCACriteria(query, apiRequest);
        JSONArray rows = new JSONArray();
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataSet.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                    row.put(dataSet.getColumnName(i), dataSet.getValue(i) == null ? JSONObject.NULL : dataSet.getValue(i));
                }
                rows.put(row);
            }
        }
        return rows;
    }
}
