// Stand-in for the host's interface of a scheduled task class.
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

public interface SchedulerExecutionInterface {
    void executeTask(Properties properties);
}
