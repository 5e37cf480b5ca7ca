// Stand-in for the host's table-view page: /views/{viewName} runs the add-on's view and returns its rows
// as JSON. A query view: base query from the definition, the action's setSortColumn and setCriteria,
// then the query the action handed back; an SQL view: the action's getSQLString. Every cell goes
// through its column's transformer (the base transformer when none), and a column the transformer
// does not render for this user or request is left out. Request parameters reach the action through
// the ViewContext's request, which answers isUserInRole for the signed-in user.
package com.me.devicemanagement.framework.webclient.views;

import com.adventnet.client.components.table.web.DMSqlViewRetrieverAction;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import java.io.IOException;
import java.security.Principal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostViewServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    @Override
    protected void service(HttpServletRequest httpRequest, HttpServletResponse response) throws IOException {
        String viewName = httpRequest.getPathInfo() == null ? "" : httpRequest.getPathInfo().substring(1);
        JSONObject view = ViewDefinitions.get(viewName);
        if (view == null) {
            send(response, 404, new JSONObject().put("error", "No view " + viewName));
            return;
        }
        HttpServletRequest request = new SignedInRequest(httpRequest);
        ViewContext viewContext = new ViewContext(viewName, request, view);
        try {
            List<Map<String, Object>> rows = run(view, viewContext, request, response);
            JSONArray columns = new JSONArray();
            List<Object[]> renderers = new ArrayList<>();
            for (String[] column : ViewDefinitions.columns(view)) {
                NewViewRolecheckerTransformer transformer = column[1] == null ? new NewViewRolecheckerTransformer()
                        : (NewViewRolecheckerTransformer) Class.forName(column[1]).getDeclaredConstructor().newInstance();
                if (transformer.isColumnRendered(new TransformerContext(viewContext, column[0], column[0], new TreeMap<>()))) {
                    columns.put(column[0]);
                    renderers.add(new Object[]{column[0], transformer});
                }
            }
            JSONArray out = new JSONArray();
            for (Map<String, Object> row : rows) {
                JSONObject cells = new JSONObject();
                for (Object[] renderer : renderers) {
                    String alias = (String) renderer[0];
                    TransformerContext cell = new TransformerContext(viewContext, alias, alias, row);
                    ((NewViewRolecheckerTransformer) renderer[1]).renderCell(cell);
                    JSONObject rendered = new JSONObject(cell.getRenderedAttributes());
                    rendered.put("raw", row.containsKey(alias) ? JSONObject.wrap(row.get(alias)) : JSONObject.NULL);
                    Object value = cell.getRenderedAttributes().get("VALUE");
                    rendered.put("VALUE", value == null ? JSONObject.NULL : String.valueOf(value)); // a cell shows text
                    cells.put(alias, rendered);
                }
                out.put(cells);
            }
            send(response, 200, new JSONObject().put("view", viewName).put("columns", columns).put("rows", out));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "View " + viewName + " failed", e);
            send(response, 500, new JSONObject().put("error", String.valueOf(e.getMessage())));
        }
    }

    /** The view's rows, each a map of result label to value (labels compare case-insensitively). */
    private static List<Map<String, Object>> run(JSONObject view, ViewContext viewContext, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Object action = Class.forName(view.getString("action")).getDeclaredConstructor().newInstance();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (action instanceof DMSqlViewRetrieverAction) {
            DMSqlViewRetrieverAction sqlAction = (DMSqlViewRetrieverAction) action;
            sqlAction.processPreRendering(viewContext, request, response, null);
            String sql = sqlAction.getSQLString(viewContext);
            return RelationalAPI.inSession(false, conn -> {
                try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                }
                return rows;
            });
        }
        DCViewRetrieverAction queryAction = (DCViewRetrieverAction) action;
        queryAction.processPreRendering(viewContext, request, response, null);
        SelectQuery query = ViewDefinitions.baseQuery(view);
        queryAction.setSortColumn(query, viewContext);
        queryAction.setCriteria(query, viewContext);
        SelectQuery toRun = viewContext.getQuery() != null ? viewContext.getQuery() : query;
        LOGGER.log(Level.FINE, "View {0}: {1}", new Object[]{viewContext.getUniqueId(), RelationalAPI.getInstance().getSelectSQL(toRun)});
        return RelationalAPI.inSession(false, conn -> {
            DataSet data = RelationalAPI.getInstance().executeQuery(toRun, conn);
            while (data.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= data.getColumnCount(); i++) {
                    row.putIfAbsent(data.getColumnName(i), data.getValue(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    private static void send(HttpServletResponse response, int status, JSONObject body) throws IOException {
        response.setStatus(status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(body.toString());
    }

    /** The request as the signed-in user: roles and principal come from the host's user. */
    static final class SignedInRequest extends HttpServletRequestWrapper {
        SignedInRequest(HttpServletRequest request) {
            super(request);
        }

        @Override
        public boolean isUserInRole(String role) {
            return DMUserHandler.getCurrentUser().isUserInRole(role);
        }

        @Override
        public Principal getUserPrincipal() {
            return DMUserHandler.getCurrentUser();
        }

        @Override
        public String getRemoteUser() {
            return DMUserHandler.getCurrentUser().getName();
        }
    }
}
