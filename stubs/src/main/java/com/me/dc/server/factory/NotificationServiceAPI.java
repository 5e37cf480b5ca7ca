// Stand-in for the host's notification service, which tells whether a computer's agent is
// connected for live requests.
package com.me.dc.server.factory;

public class NotificationServiceAPI {
    public boolean getLiveStatusFromNS(Long resourceId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
