/*
 * Routes BitLocker agent data from the queue. Each item whose resource_id passes SMPUtil
 * validation is dispatched, by its data type, to the matching BLMAgentDataHandler method, which
 * reads the queue data itself. Exceptions are logged at SEVERE and not rethrown.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.bitlockermanagement.core.agent.BLMAgentDataHandler;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.common.util.SMPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProcessor extends DCQueueDataProcessor
{

    @Override
    public void processData(DCQueueData qData) {
    	try {
    		
    		// The logger field is not declared in this class. It is filled lazily on first use so
    		// the logging below does not hit a null.
    		if(logger == null) { 
    			logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
    		}
    		
    		logger.log(Level.INFO,"Entering to BLM Queue ProcessData");
    		// Items that fail the check are dropped before any handler runs, without a log entry
    		// here.
    		if(!SMPUtil.validateQueueResourceID(qData, "resource_id")) {
    			return;
    		}
    		
    		int dataType = qData.queueDataType;
			logger.log(Level.FINEST,"Queue Data Type is : " + dataType);
			// A new handler is created for each item, so no handler instance is shared between
			// queue items.
			BLMAgentDataHandler blmAgentDataHandler = new BLMAgentDataHandler();
			// Data types not listed here match no case, and the item is ignored.
			switch (dataType) {
			case BitLockerDataConstants.TPM_DETAILS_POST:
				blmAgentDataHandler.processTPMData(qData);
				break;
			case BitLockerDataConstants.BITLOCKER_STATUS_POST:
				blmAgentDataHandler.processBitLockerData(qData);
				break;
			case BitLockerDataConstants.RECOVERY_KEY_POST:
				blmAgentDataHandler.processRecoveryKeyData(qData);
				break;
			case BitLockerDataConstants.BLM_COMPUTER_POLICY:
				blmAgentDataHandler.processBitLockerPolicyStatus(qData);
				break;
			case BitLockerDataConstants.BLM_DELETE_POLICY:
				blmAgentDataHandler.deleteCompPolicyRel(qData);
				break;
			case BitLockerDataConstants.BLM_ERROR_STATUS:
				blmAgentDataHandler.blmErrorStatus(qData);
				break;
			case BitLockerDataConstants.BLM_CHANGE_RECOVERY_KEY_ACTION:
				blmAgentDataHandler.removeChangeRecEntry(qData);
				break;
			case BitLockerDataConstants.BLM_RESOURCE_DETAIL: 
				blmAgentDataHandler.blmResourceDetails(qData);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "BitLocker processData Exception", ex);
		}
    }
}
