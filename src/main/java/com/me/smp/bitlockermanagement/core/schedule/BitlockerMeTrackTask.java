/*
 * Counts report usage. A scheduled run whose properties name a view increments a per-view counter
 * stored as a UES parameter keyed by the view name.
 */
package com.me.smp.bitlockermanagement.core.schedule;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.util.UESParamUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitlockerMeTrackTask implements SchedulerExecutionInterface {
	private Logger logger = Logger.getLogger("BLMLogger");
	private static String sourceClass = BitlockerMeTrackTask.class.getName();

	@Override
	public void executeTask(Properties properties) {
		final String sourceMethod = "executeTask";
		logger.logp(Level.INFO, sourceClass, sourceMethod, "********** Task Invoked *************");
		// Runs with empty properties or no ViewName property do nothing.
		if (properties.isEmpty()) {
			return;
		}
		if(properties.getProperty("ViewName")!=null) {
		increaseBLMReportUsageCount(properties.getProperty("ViewName"));
		}
	}
	/**
	 * Performs a read-modify-write on the stored count, where a missing value starts the count at
	 * 1 and "4" becomes "5". A non-numeric stored value throws NumberFormatException, which is
	 * logged, and the count is left unchanged.
	 */
	public void increaseBLMReportUsageCount(String viewName){
		try {
			Long count = 1L;
			String value = UESParamUtil.getUESParameterFromDB(viewName);
			if (value != null) {
				count = Long.parseLong(value) + count;
			}
			UESParamUtil.addOrUpdateUESParameter(viewName, String.valueOf(count));
			logger.logp(Level.SEVERE, sourceClass, "Successfully updated the report usage count for the view:", viewName);
		} catch (Exception e) {
			logger.logp(Level.SEVERE, sourceClass, "increaseBLMReportUsageCount", "Exception occured while updating ACP Report usage: ", e);
		}
	}
}
