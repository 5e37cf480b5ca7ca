// Stand-in for the host's registry of application agents (the add-on components installed on
// computers): rows of the host table MeApplicationAgent.
package com.manageengine.service;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MEAgentHandler {
    private static final MEAgentHandler INSTANCE = new MEAgentHandler();

    public static MEAgentHandler getInstance() {
        return INSTANCE;
    }

    /** The agent's row (APPLICATION_AGENT_ID, NAME), or null when no agent has that name. */
    public JSONObject getMeApplicationAgentByName(String name) {
        List<Map<String, Object>> rows = HostDB.query("SELECT APPLICATION_AGENT_ID, NAME FROM MeApplicationAgent WHERE NAME = ?", name);
        return rows.isEmpty() ? null : new JSONObject().put("APPLICATION_AGENT_ID", rows.get(0).get("application_agent_id")).put("NAME", name);
    }
}
