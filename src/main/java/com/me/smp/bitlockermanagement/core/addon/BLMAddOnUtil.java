/*
 * Helpers for the BitLocker add-on handler. They store the enabled flag per customer and name the
 * two daily workflows. They also map a role name to its data-encryption roles and switch on or off
 * every scheduler attached to given workflows.
 */
package com.me.smp.bitlockermanagement.core.addon;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMAddOnUtil {
    private static final Logger LOGGER = Logger.getLogger("BLMLogger");
    private static final String SOURCE_CLASS = BLMAddOnUtil.class.getName();

    public boolean updateBitlockerStatus(boolean blmStatus,Long customerID) {
        String sourceMethod = "updateBitlockerStatus";
        try {
            LOGGER.log(Level.INFO, " {0} {1} :: invoked {2}", new Object[]{SOURCE_CLASS, sourceMethod, blmStatus});
            // A null or negative ID, such as the -1 used in MSP mode, skips both writes yet still
            // reports success.
            if (customerID != null && customerID > -1L) {
                // The flag is stored as the text "true" or "false", both as a customer parameter
                // and in the process-wide property.
                CustomerParamsHandler.getInstance().addOrUpdateParameter("BLM_ADDON_ENABLED", blmStatus + "", customerID);
                CustomerInfoUtil.setIsBLMEnabledProperty(blmStatus+"");
            }
            return true;
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, " {0} {1} Exception while updating bitlocker module status  {2}", new Object[]{SOURCE_CLASS, sourceMethod,ex.getMessage()});
            return false;
        }
    }

    public List<String> blmWorkFlowNames()
    {   List<String> workFlowNames=new ArrayList<>();
        workFlowNames.add("BLMTrashCleanupDailyTasks");
        workFlowNames.add("BLMRecKeyCleanupDailyTasks");
        return workFlowNames;

    }
    /**
     * For example, "Technician" yields DataEncryption_Write and DataEncryption_Read, and
     * "Administrator" yields all four roles. An unknown role yields an empty list, and a null role
     * makes the switch throw NullPointerException.
     */
    public List<String> getBLMRoles(String role) {
        ArrayList<String> blmRoles=new ArrayList<>();
        // Cases fall through so higher roles also collect the lower roles' permissions
        switch (role) {
            case "Summary Server Admin":
            case "Administrator":
                blmRoles.add("DataEncryption_Admin");
                blmRoles.add("DataEncryptionRecoveryKey_Admin");
            case "Technician":
                blmRoles.add("DataEncryption_Write");
            case "Guest":
                blmRoles.add("DataEncryption_Read");
        }
        return blmRoles;
    }
    public void changeSchedulerState(List<String> taskNames,boolean dcStatus)
    {   String sourceMethod = "changeSchedulerState";
        LOGGER.log(Level.INFO, " {0} : {1} :: invoked", new Object[]{SOURCE_CLASS, sourceMethod});
        List schedulerList = new ArrayList();
        for(String taskName : taskNames) {
            try {
                // Looks up the schedule names registered for this workflow; a lookup failure is
                // logged and the loop moves on.
                schedulerList = ApiFactoryProvider.getSchedulerAPI().getScheduleNamesForWorkflow(taskName);

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while getting scheduler names for corresponding task name.taskName->{0} ,schedulerList->{1}", new Object[]{taskName,schedulerList});
                LOGGER.log(Level.SEVERE, "",e);
            }
            LOGGER.log(Level.FINEST, " {0} : {1} :: SuspendScheduler invoked.. taskName->{2}, scheduler list-{3} ", new Object[]{SOURCE_CLASS, sourceMethod,taskName, schedulerList});

            for (Object object : schedulerList) {
                String schedulerName = String.valueOf(object);
                // Each scheduler found is set to dcStatus, so true enables it and false suspends
                // it.
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, schedulerName);
            }
        }

    }

}
