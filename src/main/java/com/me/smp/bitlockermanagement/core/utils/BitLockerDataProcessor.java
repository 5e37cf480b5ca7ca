package com.me.smp.bitlockermanagement.core.utils;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.bitlockermanagement.core.agent.BLMAgentDataHandler;
import com.me.smp.common.util.SMPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue processor that sends agent BitLocker data to BLMAgentDataHandler by queue data type.
 */
public class BitLockerDataProcessor extends DCQueueDataProcessor
{

    @Override
    public void processData(DCQueueData qData) {
    	try {
    		
    		// The inherited logger may be unset here, so it falls back to one named after
    		// DCQueueDataProcessor before the first use.
    		if(logger == null) { 
    			logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
    		}
    		
    		logger.log(Level.INFO,"Entering to BLM Queue ProcessData");
    		// Entries that fail the resource_id check are dropped before any handler runs.
    		if(!SMPUtil.validateQueueResourceID(qData, "resource_id")) {
    			return;
    		}
    		
    		int dataType = qData.queueDataType;
			logger.log(Level.FINEST,"Queue Data Type is : " + dataType);
			BLMAgentDataHandler blmAgentDataHandler = new BLMAgentDataHandler();
			// Types 3, 5, 6, 8 and anything above 12 fall through with no action.
			switch (dataType) {
			case 1:
				blmAgentDataHandler.processTPMData(qData);
				break;
			case 2:
				blmAgentDataHandler.processBitLockerData(qData);
				break;
			case 4:
				blmAgentDataHandler.processRecoveryKeyData(qData);
				break;
			case 7:
				blmAgentDataHandler.processBitLockerPolicyStatus(qData);
				break;
			case 9:
				blmAgentDataHandler.deleteCompPolicyRel(qData);
				break;
			case 10:
				blmAgentDataHandler.blmErrorStatus(qData);
				break;
			case 11:
				blmAgentDataHandler.removeChangeRecEntry(qData);
				break;
			case 12: 
				blmAgentDataHandler.blmResourceDetails(qData);
			}
		} catch (Exception ex) {
			// Handler exceptions are logged at SEVERE and not rethrown, so the queue moves on to
			// the next entry.
			logger.log(Level.SEVERE, "BitLocker processData Exception", ex);
		}
    }
}
