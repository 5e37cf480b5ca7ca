// Stand-in for the host's interface of a usage-statistics collector.
package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

public interface MEDMTracker {
    Properties getTrackerProperties();
}
