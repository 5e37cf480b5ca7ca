// Stand-in for the host's API data collection: it restricts a query (which has ManagedComputer) to
// the computers the signed-in user of the API request may see.
package com.adventnet.sym.server.dcapi;

import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

public class ApiDataCollector {
    public SelectQuery setRBCACriteria(SelectQuery selectQuery, APIRequest apiRequest) {
        return RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, DMUserHandler.getCurrentUser().getLoginID());
    }
}
