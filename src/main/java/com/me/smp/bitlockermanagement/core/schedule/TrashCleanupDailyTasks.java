/*
 * Empties the BitLocker policy trash once a day. It deletes policies marked deleted whose last
 * modification is more than 30 days old, but only when the BitLocker add-on applies and the server
 * is not in demo mode. Failures are logged and swallowed.
 */
package com.me.smp.bitlockermanagement.core.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrashCleanupDailyTasks implements SchedulerExecutionInterface {
    private Logger logger=Logger.getLogger("BLMLogger");
    private static String sourceClass=TrashCleanupDailyTasks.class.getName();

    public void executeTask(Properties properties) {
        String sourceMethod = "executeTask";
            logger.info(sourceClass+" : "+sourceMethod+":: "+"**********Trash Cleanup Daily Tasks**************");
            cleanupTrashedPolicy();

    }
    private void cleanupTrashedPolicy(){
        String sourceMethod = "cleanupTrashedPolicy";
        int days = 30;
        try {
            boolean addonState = SecurityAddOnFlags.getInstance().isAddonApplicable("BitLocker");
            // With the add-on not applicable, the run returns without touching the Policy table.
            if (!addonState) {
                logger.info(sourceClass + " : " + sourceMethod + ":: " + "**********BLM Addon - disabled**************");
                return;
            }
            // Demo mode suspends the cleanup entirely.
            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                logger.info(sourceClass + " : " + sourceMethod + "::" + "****Suspending the daily task as the demo mode is enabled****");
                return;
            }
            long currentTime = System.currentTimeMillis();
            // 30*24*60*60*1000L gives 2,592,000,000 ms, so a policy trashed 31 days ago qualifies
            // while one trashed 30 days ago minus a minute does not.
            long beforeNDays = currentTime - days * 24 * 60 * 60 * 1000L;
            DeleteQuery deleteQuery = new DeleteQueryImpl("Policy");
            // LESS_THAN is applied to MODIFIED_TIME against the cutoff. It is combined with
            // IS_DELETED being true and POLICY_TYPE being BitLocker, so live policies and other
            // policy types are never removed.
            Criteria criteria = new Criteria(Column.getColumn("Policy", "MODIFIED_TIME"), beforeNDays, QueryConstants.LESS_THAN);
            Criteria isDeletedCriteria=new Criteria(new Column("Policy", "IS_DELETED"), true, QueryConstants.EQUAL);
            criteria=criteria.and(isDeletedCriteria);
            Criteria blmCriteria=new Criteria(new Column("Policy", "POLICY_TYPE"),"BitLocker",QueryConstants.EQUAL);
            criteria=criteria.and(blmCriteria);
            deleteQuery.setCriteria(criteria);
            // The delete runs through the persistence layer as a single criteria-based query, not
            // row by row.
            SyMUtil.getPersistence().delete(deleteQuery);
        }catch (Exception ex){
            logger.log(Level.SEVERE,sourceClass+" : "+sourceMethod+":: "+"Exception while cleaning up BLMPolicy in Trash : ",ex);

        }

    }
}
