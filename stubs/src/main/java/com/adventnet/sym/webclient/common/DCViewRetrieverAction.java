// Stand-in for the host's base action of a table view built from a query: the host builds the
// view's base query, then calls setSortColumn and setCriteria, which an add-on's action overrides;
// the query the action hands back to setCriteria here is the one the host runs. The host's own part:
// the request's sort (_SB: a column of the view, _SO: "A" ascending) and search (_SC: a column of the
// view, _SV: the text it contains, in any case).
package com.adventnet.sym.webclient.common;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.views.ViewDefinitions;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCViewRetrieverAction {
    public String processPreRendering(ViewContext viewContext, HttpServletRequest request, HttpServletResponse response, String forwardTo) throws Exception {
        return forwardTo;
    }

    /** Adds the request's search on a column of the view and keeps the query as the one to run. */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {
        HttpServletRequest request = viewContext.getRequest();
        String searchColumn = request.getParameter("_SC");
        String searchValue = request.getParameter("_SV");
        Column column = searchColumn == null ? null : ViewDefinitions.baseColumn(viewContext.getDefinition(), searchColumn);
        if (column != null && searchValue != null) {
            Criteria search = new Criteria(Column.getColumn(column.getTableAlias(), column.getColumnName()), searchValue, QueryConstants.CONTAINS, false);
            selectQuery.setCriteria(selectQuery.getCriteria() == null ? search : selectQuery.getCriteria().and(search));
        }
        viewContext.setQuery(selectQuery);
    }

    /** Restricts the view's computers to the signed-in user's scope. */
    public SelectQuery getRBCAQuery(SelectQuery selectQuery, ViewContext viewContext) {
        return RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, SYMClientUtil.getLoginId(viewContext.getRequest()));
    }

    /** Sorts by the request's _SB when it is a column of the view's base query. */
    public void setSortColumn(SelectQuery selectQuery, ViewContext viewContext) throws Exception {
        String sortBy = viewContext.getRequest().getParameter("_SB");
        Column column = sortBy == null ? null : ViewDefinitions.baseColumn(viewContext.getDefinition(), sortBy);
        if (column != null) {
            selectQuery.addSortColumn(new SortColumn(column.getTableAlias(), column.getColumnName(), "A".equals(viewContext.getRequest().getParameter("_SO"))));
        }
    }
}
