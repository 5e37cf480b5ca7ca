// Stand-in for the host's scheduler API: schedules are rows of the host table Schedule, run by
// HostScheduler; delayed one-off tasks run on a timer.
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class SchedulerAPI {
    public boolean isScheduleCreated(String scheduleName) {
        return HostDB.value("SELECT 1 FROM Schedule WHERE SCHEDULE_NAME = ?", scheduleName) != null;
    }

    /** Creates a schedule from the props the host's callers pass: names, class, type, date, time, zone, status. */
    public void createScheduler(HashMap<String, Object> props) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Object zone = props.get("timezone");
        if (zone != null) {
            format.setTimeZone(TimeZone.getTimeZone(zone.toString()));
        }
        long firstRun = props.get("date") != null
                ? format.parse(props.get("date") + " " + props.get("time")).getTime() : System.currentTimeMillis();
        HostScheduler.createSchedule((String) props.get("schedulerName"), (String) props.get("workflowName"),
                (String) props.get("className"), (String) props.get("schType"), firstRun,
                !Boolean.FALSE.equals(props.get("schedStatus")));
    }

    public List getScheduleNamesForWorkflow(String workflowName) {
        return HostDB.column("SELECT SCHEDULE_NAME FROM Schedule WHERE WORKFLOW_NAME = ?", workflowName);
    }

    public void setSchedulerState(boolean enabled, String scheduleName) {
        HostDB.update("UPDATE Schedule SET IS_ENABLED = ? WHERE SCHEDULE_NAME = ?", enabled, scheduleName);
    }

    /** Runs the task class once, at the time in taskInfo's "schedulerTime" (epoch ms). */
    public void executeAsynchronousWithDelay(String className, HashMap taskInfo, Properties taskProps) {
        Object at = taskInfo.get("schedulerTime");
        long delay = at == null ? 0 : Math.max(0, ((Number) at).longValue() - System.currentTimeMillis());
        HostScheduler.runLater(className, taskProps, delay);
    }
}
