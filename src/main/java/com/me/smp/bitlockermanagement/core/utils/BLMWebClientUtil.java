/*
 * Queues BitlockerMeTrackTask on the scheduler's bitlockerPool to run asynchronously, passing the
 * given view name in the task properties.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.core.schedule.BitlockerMeTrackTask;

import java.util.HashMap;
import java.util.Properties;

public class BLMWebClientUtil {
    
    public static void invokeBLMReportUsageUpdation(final String viewName) {
        final HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "BitlockerMeTrackTask");
        // The run time is now plus 600000 ms, that is, ten minutes later. The task name goes into
        // both the scheduler map and the task properties.
        taskInfoMap.put("schedulerTime", System.currentTimeMillis() + 600000L);
        taskInfoMap.put("poolName", "bitlockerPool");
        final Properties taskProp = new Properties();
        taskProp.put("taskName", "BitlockerMeTrackTask");
        taskProp.put("ViewName", viewName);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay(BitlockerMeTrackTask.class.getCanonicalName(), taskInfoMap, taskProp);
    }
}
