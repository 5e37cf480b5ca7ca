// Stand-in for the host's base controller of a report view served through its API: the host builds
// the view's base query, then lets the add-on's controller change it (updateSelectQuery) and add the
// request's filters (setCriteria).
package com.me.devicemanagement.framework.webclient.api.util;

import com.adventnet.ds.query.SelectQuery;

public class ApiViewController {
    public SelectQuery updateSelectQuery(SelectQuery query, APIRequest request) {
        return query;
    }

    public SelectQuery setCriteria(SelectQuery query, APIRequest request) {
        return query;
    }
}
