// Stand-in for the host's base action of a table view built from SQL text: the host asks the
// action for its SQL and fills its variables. SCRITERIA is the view's search as SQL text: the
// request's _SC (a "Table.COLUMN" column of the view) containing _SV (quotes doubled, wildcards
// escaped); empty without a search.
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.views.ViewDefinitions;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DMSqlViewRetrieverAction {
    public String processPreRendering(ViewContext viewContext, HttpServletRequest request, HttpServletResponse response, String forwardTo) throws Exception {
        return forwardTo;
    }

    /** The SQL of the view's definition. */
    public String getSQLString(ViewContext viewContext) throws Exception {
        return viewContext.getDefinition().optString("sql", null);
    }

    public String getVariableValue(ViewContext viewContext, String variableName) {
        HttpServletRequest request = viewContext.getRequest();
        String column = request.getParameter("_SC");
        String value = request.getParameter("_SV");
        if (!"SCRITERIA".equalsIgnoreCase(variableName) || column == null || value == null || !column.matches("\\w+\\.\\w+")) {
            return "";
        }
        for (String[] defined : ViewDefinitions.columns(viewContext.getDefinition())) {
            if (defined[0].equalsIgnoreCase(column)) {
                String text = value.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''");
                return "LOWER(CAST(" + column + " AS TEXT)) LIKE '%" + text + "%'";
            }
        }
        return "";
    }
}
