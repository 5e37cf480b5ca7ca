/*
 * Runs as a scheduled task that asks BitLockerBeanUtil to decrypt stored recovery keys, first in
 * the detail table and then in its audit table.
 */
package com.me.smp.bitlockermanagement.core.schedule;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDecryptAllEncKeyTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("BLMLogger");
	private static String sourceClass = BitLockerDecryptAllEncKeyTask.class.getName();

	/**
	 * Decrypts all encrypted recovery keys in the recovery key and audit tables.
	 */
	@Override
	public void executeTask(Properties props) {
		String sourceMethod = "executeTask";
		logger.info(sourceClass+" : "+sourceMethod+"********** BitLocker **************");
		try {

			BitLockerBeanUtil bitLockerBeanUtil = new BitLockerBeanUtil();
			// If this first call throws, the audit table is skipped for this run because both
			// calls share one try block.
			bitLockerBeanUtil.decryptAllEncKeys("BLMRecoveryKeyDetail");
			bitLockerBeanUtil.decryptAllEncKeys("BLMRecoveryKeyDetailAudit");

		} catch(Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Error while decrypting encrypted recovery keys ::", ex);
		}
		// The completion line is logged even after a failure, so it alone does not prove the
		// decryption succeeded.
		logger.info(sourceClass+" : "+sourceMethod+"********** BitLocker Decrypting all Encrypted Keys in Server Completed**************");
	}
}
