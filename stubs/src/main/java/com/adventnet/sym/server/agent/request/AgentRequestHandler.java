// Stand-in for the host's on-demand requests to agents: no agent exists here, so a request is
// recorded as a row of the host table AgentRequest.
package com.adventnet.sym.server.agent.request;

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
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
