// Stand-in for the host's base action of a table view built from a query: the host builds the
// view's base query, then calls setCriteria and setSortColumn, which an add-on's action overrides.
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCViewRetrieverAction {
    public String processPreRendering(ViewContext viewContext, HttpServletRequest request, HttpServletResponse response, String forwardTo) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Restricts the view's computers to the signed-in user's scope. */
    public SelectQuery getRBCAQuery(SelectQuery selectQuery, ViewContext viewContext) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void setSortColumn(SelectQuery selectQuery, ViewContext viewContext) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
