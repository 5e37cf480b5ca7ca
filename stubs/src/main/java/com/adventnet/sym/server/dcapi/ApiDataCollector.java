// Stand-in for the host's API data collection: it restricts a query to the computers the API
// request's user may see.
package com.adventnet.sym.server.dcapi;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

public class ApiDataCollector {
    public SelectQuery setRBCACriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
