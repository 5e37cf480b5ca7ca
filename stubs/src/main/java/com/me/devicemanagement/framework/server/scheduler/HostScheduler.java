// Stand-in for the host's scheduler engine: creates the add-on's workflow schedules from its
// settings (scheduler.<workflow>=<task classes>, run daily), runs due enabled schedules on a timer,
// records each run in Schedule_Audit, and lets the host (and so a test) run a schedule now. Delayed
// one-off tasks wait on a timer; the host can run the waiting ones now.
package com.me.devicemanagement.framework.server.scheduler;

import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class HostScheduler {
    private static final Logger LOGGER = Logger.getLogger("SchedulerLogger");
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "host-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<ScheduledFuture<?>, Runnable> DELAYED = new ConcurrentHashMap<>();

    private HostScheduler() {
    }

    /** Creates the missing workflow schedules of the add-on and starts checking for due runs. */
    public static void start() {
        createWorkflowSchedules();
        long tick = Long.getLong("host.scheduler.tick.seconds", 60);
        TIMER.scheduleWithFixedDelay(HostScheduler::runDue, tick, tick, TimeUnit.SECONDS);
    }

    /** Creates the add-on's workflow schedules (scheduler.<workflow> in its settings) that are missing. */
    public static void createWorkflowSchedules() {
        for (Map.Entry<String, String> workflow : AddOnSettings.withPrefix("scheduler.").entrySet()) {
            if (HostDB.value("SELECT 1 FROM Schedule WHERE SCHEDULE_NAME = ?", workflow.getKey()) == null) {
                createSchedule(workflow.getKey(), workflow.getKey(), workflow.getValue(), "Daily",
                        System.currentTimeMillis() + DAY, true);
            }
        }
    }

    static void createSchedule(String name, String workflow, String classNames, String type, long firstRun, boolean enabled) {
        HostDB.update("INSERT INTO Schedule (SCHEDULE_NAME, WORKFLOW_NAME, CLASS_NAME, SCH_TYPE, NEXT_RUN_TIME, IS_ENABLED) VALUES (?, ?, ?, ?, ?, ?)",
                name, workflow, classNames, type, firstRun, enabled);
    }

    /** Runs every enabled schedule whose time has come. */
    public static void runDue() {
        try {
            for (Object name : HostDB.column("SELECT SCHEDULE_NAME FROM Schedule WHERE IS_ENABLED = TRUE AND NEXT_RUN_TIME <= ?", System.currentTimeMillis())) {
                runNow((String) name);
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Scheduler check failed", e);
        }
    }

    /** Runs the schedule's task classes now, records the run and sets its next run (a "Once" schedule is then disabled). */
    public static void runNow(String scheduleName) {
        List<Map<String, Object>> rows = HostDB.query("SELECT SCHEDULE_ID, CLASS_NAME, SCH_TYPE FROM Schedule WHERE SCHEDULE_NAME = ?", scheduleName);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("No schedule " + scheduleName);
        }
        Map<String, Object> schedule = rows.get(0);
        long started = System.currentTimeMillis();
        Properties props = new Properties();
        props.setProperty("schedulerName", scheduleName);
        for (String className : ((String) schedule.get("class_name")).split(",")) {
            runTask(className.trim(), props);
        }
        HostDB.update("INSERT INTO Schedule_Audit (SCHEDULE_ID, SCHEDULED_TIME, SCHEDULE_FINISH_TIME) VALUES (?, ?, ?)",
                schedule.get("schedule_id"), started, System.currentTimeMillis());
        if ("Once".equalsIgnoreCase((String) schedule.get("sch_type"))) {
            HostDB.update("UPDATE Schedule SET IS_ENABLED = FALSE WHERE SCHEDULE_ID = ?", schedule.get("schedule_id"));
        } else {
            HostDB.update("UPDATE Schedule SET NEXT_RUN_TIME = ? WHERE SCHEDULE_ID = ?", started + DAY, schedule.get("schedule_id"));
        }
    }

    static void runLater(String className, Properties props, long delayMillis) {
        Runnable task = () -> runTask(className, props);
        DELAYED.put(TIMER.schedule(task, delayMillis, TimeUnit.MILLISECONDS), task);
        DELAYED.keySet().removeIf(Future::isDone);
    }

    /** Runs the delayed one-off tasks that are still waiting, now; returns how many ran. */
    public static int runDelayedNow() {
        int ran = 0;
        for (Map.Entry<ScheduledFuture<?>, Runnable> waiting : DELAYED.entrySet()) {
            if (waiting.getKey().cancel(false)) {
                waiting.getValue().run();
                ran++;
            }
            DELAYED.remove(waiting.getKey());
        }
        return ran;
    }

    private static void runTask(String className, Properties props) {
        try {
            ((SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance()).executeTask(props);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Task " + className + " failed", e);
        }
    }
}
