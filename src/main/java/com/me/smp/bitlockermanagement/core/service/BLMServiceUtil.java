/*
 * Schedules one run of the decrypt-all-encrypted-key task 90 days after the call, through the
 * framework scheduler API. If a schedule under the task name already exists, it returns without
 * change, so repeated calls add no further schedule once one exists. Any exception while building
 * or creating the schedule is logged and not rethrown, so a caller cannot tell whether it
 * succeeded.
 */
package com.me.smp.bitlockermanagement.core.service;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.core.schedule.BitLockerDecryptAllEncKeyTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMServiceUtil {

    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BLMServiceUtil.class.getName();

    public void createBitLockerDecryptOneTimeTask(){
        String sourceMethod = "createBitLockerDecryptOneTimeTask";
        // This overload logs sourceClass as the message, with sourceMethod as its only parameter.
        logger.log(Level.INFO, sourceClass, sourceMethod);

        // The existence check looks up this name, and the same name is stored under the engine,
        // workflow, scheduler and task keys below.
        final String taskName = "BitLockerDecryptAllEncKeyTask";
        if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(taskName)) {
            logger.logp(Level.INFO, sourceClass, sourceMethod, " {0} scheduler  already created", new Object[]{taskName});
            return;
        }

        try{
            logger.logp(Level.INFO, sourceClass, sourceMethod, "going to create :: {0} scheduler", new Object[]{taskName});
            HashMap<String, Object> schedulerProps = new HashMap<>();

            // run once, 90 days from now
            Calendar closeScheduleDate = Calendar.getInstance();
            // This adds 15 * 6 = 90 days, rolling month and year as needed.
            closeScheduleDate.add(Calendar.DAY_OF_MONTH, 15 * 6);
            String bitLockerDecryptAllEncKeyTaskDesc = "BitLocker Decrypt All Encrypted Key Task ******* Completion";
            // The time comes from the current moment and the date from the shifted calendar: a
            // call at 14:05:30 schedules 14:05:30 on the day 90 days later.
            String scheduledTime = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
            // The month comes first, and the year has four digits.
            String scheduledDate = new SimpleDateFormat("MM-dd-yyyy").format(closeScheduleDate.getTime());

            logger.logp(Level.INFO, sourceClass, sourceMethod, "createOneTimeScheduler ::  scheduledDate: {0} and scheduledTime :: {1}", new Object[]{scheduledDate, scheduledTime}
            );

            schedulerProps.put("workEngineId", taskName);
            schedulerProps.put("workflowName", taskName);
            schedulerProps.put("schedulerName", taskName);
            schedulerProps.put("taskName", taskName);
            // className holds the task class's name, resolved from the imported class.
            schedulerProps.put("className", BitLockerDecryptAllEncKeyTask.class.getName());

            schedulerProps.put("operationType", String.valueOf(10506));
            schedulerProps.put("description", bitLockerDecryptAllEncKeyTaskDesc);
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", scheduledTime);
            schedulerProps.put("date", scheduledDate);
            schedulerProps.put("skip_missed_schedule", "false");
            schedulerProps.put("schedStatus", Boolean.TRUE);

            // The JVM default zone is used unless CustomerInfoUtil.isSAS() is true; in that case
            // the user's zone replaces it and is also stored as taskTimeZone. The timezone key is
            // set in both cases.
            String timezone = TimeZone.getDefault().getID();
            if (CustomerInfoUtil.isSAS()) {
                timezone = SyMUtil.getUserTimeZoneID();
                schedulerProps.put("taskTimeZone", timezone);
            }
            schedulerProps.put("timezone", timezone);

            // This is the only call that creates anything; if it throws, no schedule exists, and
            // the next call will try again because the existence check fails.
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            logger.logp(Level.INFO, sourceClass, sourceMethod, "Created BitLockerDecryptAllEncKeyTask scheduler.");
        }catch(Exception e){
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while creating scheduler for BitLockerDecryptAllEncKeyTask::", e);
        }
    }

}
