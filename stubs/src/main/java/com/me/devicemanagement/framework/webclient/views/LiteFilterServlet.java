// Stand-in for the host's lite-filter page: /filters/{filterName} returns the values the add-on's provider
// (litefilter.provider in its settings) offers for the filter, for the signed-in user, with the
// request's parameters.
package com.me.devicemanagement.framework.webclient.views;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.common.api.v1.model.LiteFilterValue;
import com.me.ems.framework.common.api.v1.service.LiteFilterFetchValue;
import java.io.IOException;
import java.util.Map;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MultivaluedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiteFilterServlet extends HttpServlet {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String filterName = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        LiteFilterFetchValue provider = AddOnSettings.instance("litefilter.provider");
        MultivaluedHashMap<String, String> params = new MultivaluedHashMap<>();
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            params.addAll(param.getKey(), param.getValue());
        }
        LiteFilter filter = provider.fetchValuesForFilter(filterName, DMUserHandler.getCurrentUser(), params);
        JSONArray values = new JSONArray();
        for (LiteFilterValue value : filter.getValues()) {
            values.put(new JSONObject().put("value", value.getValue()).put("displayValue", value.getDisplayValue()));
        }
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(new JSONObject().put("filterID", filter.getFilterID()).put("filterName", filter.getFilterName())
                .put("displayName", filter.getDisplayName()).put("values", values).toString());
    }
}
