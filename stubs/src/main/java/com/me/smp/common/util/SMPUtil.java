// Stand-in for the host's endpoint-security helpers: queue checks and on-demand agent requests.
package com.me.smp.common.util;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import java.util.List;

public class SMPUtil {
    /** False when the posted data names another computer (key) than the one the post was made for. */
    public static boolean validateQueueResourceID(DCQueueData qData, String key) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Asks the computers' agents to run the task now (recorded by the agent-request stand-in). */
    public void invokeAgentOnDemandRequest(String taskName, String poolName, int requestCode, List<Long> resourceIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
