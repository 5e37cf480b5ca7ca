/*
 * Purges BitLocker recovery-key data for computers that no longer exist. The purge runs for each
 * customer in turn. Each customer's retention window comes from RETAIN_RECOVERYKEY_DAYS, which
 * defaults to 365, and is forced to 30 when RETAIN_RECOVERYKEY_ENABLED is "false". Two delete
 * queries then remove drive rows linked to recovery-key details and audit rows, but only where the
 * removal time is at or before the cutoff and the computer has no ManagedComputer row.
 */
package com.me.smp.bitlockermanagement.core.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.util.UESParamUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoveRecoveryKeyTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = RemoveRecoveryKeyTask.class.getName();

    public void executeTask(Properties properties) {
        String sourceMethod = "executeTask";
        try {
            logger.log(Level.INFO, "{0} : {1} :: **********Remove Recovery Key Task started**************", new Object[]{sourceClass, sourceMethod});
            Long[] customerIdList = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if(customerIdList == null) {
                // A null list is treated as an error. It is logged by the catch below and no
                // customer is processed.
                throw new Exception ("CustomerIDs are empty");
            }
            for (Long customerID : customerIdList) {
                String paramValue = UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_DAYS", customerID);
                String isToggleEnabled = UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_ENABLED", customerID);
                // A non-numeric value throws, which ends the whole run, including customers not
                // yet processed.
                Integer days = paramValue != null ? Integer.parseInt(paramValue) : 365;
                long currentTime = System.currentTimeMillis();
                //If the toggle is disabled, keys of deleted devices are cleaned after a fixed 30 days
                if (isToggleEnabled != null && isToggleEnabled.equals("false")) {
                    days = 30;
                }
                // With 365 days, 365*24*60*60 is 31,536,000 and times 1000L gives 31,536,000,000
                // ms before now. With 30 days the offset is 2,592,000,000 ms.
                long beforeNDays = currentTime - days * 24 * 60 * 60 * 1000L;// in milliseconds
                // The inner joins restrict the delete to drives that have protector types with
                // recovery-key detail rows. Drives without keys are not touched.
                DeleteQuery query = new DeleteQueryImpl("BitLockerDrive");
                query.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
                // The left join with the null RESOURCE_ID criterion selects only drives whose
                // computer no longer exists in ManagedComputer.
                query.addJoin(new Join("BitLockerDrive", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                // LESS_EQUAL is applied to RESOURCE_REMOVED_TIME against the cutoff, so only
                // removals at or past that boundary qualify.
                Criteria criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "RESOURCE_REMOVED_TIME"), beforeNDays, QueryConstants.LESS_EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                DataAccess.delete(query);

                //delete for Audit 
                query = new DeleteQueryImpl("BLMRecoveryKeyDetailAudit");
                query.addJoin(new Join("BLMRecoveryKeyDetailAudit", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_REMOVED_TIME"), beforeNDays, QueryConstants.LESS_EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                DataAccess.delete(query);
                logger.log(Level.INFO, "{0} : {1} :: **********Remove Recovery Key Task ended**************", new Object[]{sourceClass, sourceMethod});
            }
        } catch (Exception e) {
            // Because the try wraps the whole loop, one customer's failure stops cleanup for every
            // customer after it.
            logger.log(Level.WARNING, "com.me.smp.bitlockermanagement.core.schedule.RemoveRecoveryKeyTask : executeTask :: Exception while forming response", e);
        }
    }
}
