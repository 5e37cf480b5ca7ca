// Stand-in for the host's notification service, which tells whether a computer's agent can take
// live requests: here, whether the agent has contacted the server (an AgentContact row).
package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.util.HostDB;

public class NotificationServiceAPI {
    public boolean getLiveStatusFromNS(Long resourceId) {
        return HostDB.value("SELECT 1 FROM AgentContact WHERE RESOURCE_ID = ?", resourceId) != null;
    }
}
