// Stand-in for the host's registry of application agents (the add-on components installed on
// computers): rows of the host table MeApplicationAgent.
package com.manageengine.service;

import org.json.JSONObject;

public class MEAgentHandler {
    private static final MEAgentHandler INSTANCE = new MEAgentHandler();

    public static MEAgentHandler getInstance() {
        return INSTANCE;
    }

    public JSONObject getMeApplicationAgentByName(String name) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
