// Stand-in for the host's endpoint-security helpers: queue checks and on-demand agent requests.
package com.me.smp.common.util;

import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.util.List;
import java.util.Properties;
import org.json.JSONException;
import org.json.JSONObject;

public class SMPUtil {
    /** False when the posted JSON names (under key) another computer than the one the post was made for. */
    public static boolean validateQueueResourceID(DCQueueData qData, String key) {
        if (qData.resourceId == null || !(qData.queueData instanceof String)) {
            return true;
        }
        try {
            JSONObject data = new JSONObject((String) qData.queueData);
            return !data.has(key) || data.get(key).toString().trim().isEmpty()
                    || Long.parseLong(data.get(key).toString().trim()) == qData.resourceId;
        } catch (JSONException | NumberFormatException e) {
            return false;
        }
    }

    /** Asks each computer's agent to run the task now. */
    public void invokeAgentOnDemandRequest(String taskName, String poolName, int requestCode, List<Long> resourceIds) {
        Properties props = new Properties();
        props.setProperty("taskName", taskName);
        for (Long resourceId : resourceIds) {
            AgentRequestHandler.getInstance().sendRequest(resourceId, requestCode, props, true);
        }
    }
}
