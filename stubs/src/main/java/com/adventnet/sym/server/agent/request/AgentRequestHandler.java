// Stand-in for the host's on-demand requests to agents: no agent exists here, so a request is
// recorded as a row of the host table AgentRequest.
package com.adventnet.sym.server.agent.request;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.Properties;

public class AgentRequestHandler {
    private static final AgentRequestHandler INSTANCE = new AgentRequestHandler();

    public static AgentRequestHandler getInstance() {
        return INSTANCE;
    }

    public boolean isNIOEnabled() {
        return true;
    }

    public boolean sendRequest(Long resourceId, int requestCode, Properties props, boolean isAsync) {
        return HostDB.update("INSERT INTO AgentRequest (RESOURCE_ID, REQUEST_CODE, TASK_NAME, REQUESTED_TIME) VALUES (?, ?, ?, ?)",
                resourceId, requestCode, props.getProperty("taskName"), System.currentTimeMillis()) == 1;
    }
}
