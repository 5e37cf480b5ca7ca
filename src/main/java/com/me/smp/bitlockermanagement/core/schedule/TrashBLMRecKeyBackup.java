/*
 * Removes exported recovery-key files older than 30 days for the customer the scheduler runs
 * under.
 */
package com.me.smp.bitlockermanagement.core.schedule;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes recovery-key exports older than 30 days from BLMRecKey/<user>/<customerId> under
 * server.home (where BitLockerOPBeanUtil writes them), only for the current customer.
 */
public class TrashBLMRecKeyBackup implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("BLMLogger");
	private static String sourceClass = TrashBLMRecKeyBackup.class.getName();

	@Override
	public void executeTask(Properties properties) {
		String sourceMethod = "executeTask";
		logger.info(sourceClass + " : " + sourceMethod + "::" + " **********BLM RecKey Remove Daily Tasks which are older than 30 days**************");
		// The customer ID comes from the current context rather than a loop over all customers, so
		// each run cleans one customer's folders.
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		delRecKeyExp(customerId);
	}

	public void delRecKeyExp(Long customerId) {
		String sourceMethod = "delRecKeyExp";
		String dirName = System.getProperty("server.home") + File.separator + "BLMRecKey";// file path is hard coded.
		int noOfDays = 30;
		ArrayList delFileName = new ArrayList();
		ArrayList fList = new ArrayList();

		try {
			logger.info("delRecKeyExp invoked");
			// If the base folder does not exist, the method does nothing and logs nothing beyond
			// the invocation.
			if (ApiFactoryProvider.getFileAccessAPI().isFileExists(dirName)) {

				long currentTime = System.currentTimeMillis();
				// 30*24*60*60 is 2,592,000 and times 1000L gives 2,592,000,000 ms, or 30 days
				// before now.
				long beforeNDays = currentTime - noOfDays * 24 * 60 * 60 * 1000L;// in milliseconds
				// Every user subfolder is scanned for a subfolder named after the customer ID. For
				// example, BLMRecKey/admin/1 and BLMRecKey/ops/1 are both scanned for customer 1.
				for (File userDir : new File(dirName).listFiles(File::isDirectory)) {
					fList.addAll(ApiFactoryProvider.getFileAccessAPI().getAllFilesList(userDir + File.separator + customerId, null, null));
				}

				if (fList != null) {
					for (Object file : fList) {
						// The comparison is strict, so a file modified exactly at the cutoff is
						// kept.
						if (beforeNDays > ApiFactoryProvider.getFileAccessAPI().lastModified(file + "")) {
							// Paths are recorded before deletion, so the log lists every file
							// attempted, not only those confirmed removed.
							delFileName.add(file);
							ApiFactoryProvider.getFileAccessAPI().deleteFile(file + "");
						}
					}
				}
				logger.info(sourceClass + " : " + sourceMethod + ":: Files deleted " + delFileName);
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: Exception while deleting recKeyExp csv file : ", e);
		}
	}
	
}
