// Stand-in for the host's base action of a table view built from SQL text: the host asks the
// action for its SQL and fills its variables (e.g. SCRITERIA, the view's filter criteria).
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DMSqlViewRetrieverAction {
    public String processPreRendering(ViewContext viewContext, HttpServletRequest request, HttpServletResponse response, String forwardTo) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getSQLString(ViewContext viewContext) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getVariableValue(ViewContext viewContext, String variableName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
