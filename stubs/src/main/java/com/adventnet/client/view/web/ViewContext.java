// Stand-in for the host's context of one table-view request: the view's name, its definition and the
// HTTP request, and the query the view's action last handed back to the host (super.setCriteria).
package com.adventnet.client.view.web;

import com.adventnet.ds.query.SelectQuery;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class ViewContext {
    private final String uniqueId;
    private final HttpServletRequest request;
    private final JSONObject definition;
    private SelectQuery query;

    public ViewContext(String uniqueId, HttpServletRequest request, JSONObject definition) {
        this.uniqueId = uniqueId;
        this.request = request;
        this.definition = definition;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public JSONObject getDefinition() {
        return definition;
    }

    public SelectQuery getQuery() {
        return query;
    }

    public void setQuery(SelectQuery query) {
        this.query = query;
    }
}
