/*
 * Receives queued agent payloads and hands each to a BitLocker helper. Every public method reads
 * the customer ID and payload string from a DCQueueData, sometimes converts the string to a
 * JSONObject with SyMUtil, and passes it to a freshly created BitLockerHandler or
 * BitLockerDataProvider. No state is shared between calls apart from the static logger. Every
 * method catches any Exception and only logs it, so failures never reach the caller; the two
 * Boolean methods return false instead.
 */
package com.me.smp.bitlockermanagement.core.agent;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.bitlockermanagement.core.utils.BitLockerHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BLMAgentDataHandler
{
	
	/**
	 * One shared logger under the BLM name; every method tags its messages with SOURCE_CLASS and
	 * its own method name through the {0} and {1} placeholders.
	 */
	private static Logger logger=Logger.getLogger("BLMLogger");
	private static final String SOURCE_CLASS="BLMAgentDataHandler";
	
	/**
	 * Loads a TPM payload for the queue item's customer. The payload must be a String: any other
	 * type raises a ClassCastException at the cast, which is caught below along with whatever the
	 * handler throws.
	 */
	public void processTPMData(DCQueueData qData)
	{
		  String sourceMethod="processTPMData";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process tpm detail.", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strqData = (String) qData.queueData;
			// The whole raw payload is written only when FINE logging is on, so it stays out of
			// normal INFO output.
			logger.log(Level.FINE, "{0} : {1} :: TPM Details load : \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strqData});
			new BitLockerHandler().loadTPMDetailIntoTable(strqData, customerID);
			logger.log(Level.INFO, "{0} : {1} :: TPM detail processing completed.", new Object[] {
			          SOURCE_CLASS, sourceMethod});
		}catch (Exception ex)
		{
			logger.log(Level.INFO, "{0} : {1} :: Error while processing TPM details. {2}",
			          new Object[] {SOURCE_CLASS, sourceMethod, ex});
		}
	}
	
	/**
	 * Same flow as processTPMData, but the payload goes to the handler's BitLocker status loader.
	 */
	public void processBitLockerData(DCQueueData qData)
	{
		  String sourceMethod="processBitLockerData";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process BitLocker Status detail.", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strqData = (String) qData.queueData;
			logger.log(Level.FINE, "{0} : {1} :: BitLocker Status Details load : \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strqData});
			new BitLockerHandler().loadBitLockerDetailIntoTable(strqData, customerID);
			logger.log(Level.INFO, "{0} : {1} :: BitLocker Status detail processing completed.", new Object[] {
			          SOURCE_CLASS, sourceMethod});
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker Status details {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
	} 
	
	/**
	 * Chooses the check by queueDataType: VALIDATE_RECOVERY_ID sends only the payload string,
	 * while VALIDATE_RECOVERY_DETAIL also sends the customer ID. Any other type, or any exception,
	 * leaves the result false, so a caller cannot tell a rejected key from an unhandled or failed
	 * request.
	 */
	public Boolean validateRecoveryID(DCQueueData qData)
	{
		boolean result=false;
		String sourceMethod="validateRecoveryID";
		logger.log(Level.INFO, "{0} : {1} :: Going to validate recovery key.", new Object[] {
		          SOURCE_CLASS, sourceMethod});
		try
		{
			BitLockerDataProvider bitLockerDataProvider=new BitLockerDataProvider();
			if(qData.queueDataType==BitLockerDataConstants.VALIDATE_RECOVERY_ID) {
				result=bitLockerDataProvider.validateRecoveryID((String) qData.queueData);
			}else if(qData.queueDataType==BitLockerDataConstants.VALIDATE_RECOVERY_DETAIL) {
				result=bitLockerDataProvider.validateRecoveryData((String) qData.queueData, qData.customerID);
			}
			
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing validate recovery key {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
		// The primitive is boxed into the Boolean return, so this method never returns null.
		return result;
	} 
	
	/**
	 * Stores recovery key details from the payload for the queue item's customer; any error is
	 * logged and swallowed.
	 */
	public void processRecoveryKeyData(DCQueueData qData)
	{
		  String sourceMethod="processRecoveryKeyData";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process bitlocker RecoveryKey detail.", new Object[] {SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strqData = (String) qData.queueData;
			logger.log(Level.FINE, "{0} : {1} :: BitLocker Details load : \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strqData});
			new BitLockerHandler().loadBitLockerRecoveryKeyDetailIntoTable(strqData, customerID);
			logger.log(Level.INFO, "{0} : {1} :: BitLocker RecoveryKey detail processing completed.", new Object[] {
			          SOURCE_CLASS, sourceMethod});
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker RecoveryKey detail {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
	} 
	
	/**
	 * Passes the policy-applied status payload to addOrUpdateComputerPolicyDetails; unlike the
	 * loaders above, nothing is logged on success.
	 */
	public void processBitLockerPolicyStatus(DCQueueData qData)
	{
		  String sourceMethod="processBitLockerPolicyStatus";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process BitLocker applied detail.", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strqData = (String) qData.queueData;
			logger.log(Level.FINE, "{0} : {1} :: BitLocker Policy applied status : \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strqData});
			new BitLockerHandler().addOrUpdateComputerPolicyDetails(strqData,customerID);
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker applied detail. {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
	}
	
	/**
	 * Sends the payload naming a resource to deleteComputerPolicyDetails for that customer; a
	 * failure is only logged, so the caller is never told whether the policies were removed.
	 */
	public void deleteCompPolicyRel(DCQueueData qData)
	{
		  String sourceMethod="deleteCompPolicyRel";
	      logger.log(Level.INFO, "{0} : {1} :: Going to delete BitLocker applied policies for given resource.", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strqData = (String) qData.queueData;
			logger.log(Level.FINE, "{0} : {1} :: Deleting BitLocker policy Details for given resource: \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strqData});
			new BitLockerHandler().deleteComputerPolicyDetails(strqData,customerID);
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while Deleting BitLocker policy Details for given resource. {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
	}
	
	/**
	 * Parses the payload into a JSONObject and returns whatever the handler's auditRecoveryKeyData
	 * reports; the handler receives only the JSON. The result stays false if parsing or the
	 * handler throws.
	 */
	public Boolean auditRecoveryKeyData(DCQueueData qData)
	{
		Boolean isProcessed = false;
		String sourceMethod="auditRecoveryKeyData";
		logger.log(Level.INFO, "{0} : {1} :: Going to process audit BitLocker RecoveryKey detail.", new Object[] {
		          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
			String strBuf = (String) qData.queueData;
			JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
			isProcessed = new BitLockerHandler().auditRecoveryKeyData(jsonObject);
			logger.log(Level.INFO, "{0} : {1} :: BitLocker RecoveryKey detail deletion completed.", new Object[] {
			          SOURCE_CLASS, sourceMethod});
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing validate audit recovery key. {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, ex});
		}
		return isProcessed;
	} 
	
	
	/**
	 * Parses the payload to JSON before logging it, so if the conversion throws, the raw text is
	 * never written at FINE level and only the exception is logged. The JSON and customer ID then
	 * go to addOrUpdateBLMErrorCodeDetails.
	 */
	public void blmErrorStatus(DCQueueData qData)
	{
		  String sourceMethod="blmErrorStatus";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process BitLocker Error Status", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
		    String strBuf = (String) qData.queueData;
		    JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
		    logger.log(Level.FINE, "{0} : {1} :: BitLocker Error Status post: \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strBuf});
		    new BitLockerHandler().addOrUpdateBLMErrorCodeDetails(jsonObject,customerID);
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker Error Status details. {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, e});
		}
	} 
	
	/**
	 * Same parse-then-forward sequence as blmErrorStatus, targeting removeChangeRecKeyEntry.
	 */
	public void removeChangeRecEntry(DCQueueData qData)
	{
		  String sourceMethod="removeChangeRecEntry";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process remove Change RecoveryKey Entry", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
		    String strBuf = (String) qData.queueData;
		    JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
		    logger.log(Level.FINE, "{0} : {1} :: Removing Change RecoveryKey Entry: \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strBuf});
		    new BitLockerHandler().removeChangeRecKeyEntry(jsonObject,customerID);
		}catch (Exception e)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker remove Change RecoveryKey Entry details. {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, e});
		}
	} 
	
	/**
	 * Same sequence again, forwarding the JSON and customer ID to addOrUpdateBLMResourceDetails.
	 */
	public void blmResourceDetails(DCQueueData qData)
	{
		  String sourceMethod="blmResourceDetails";
	      logger.log(Level.INFO, "{0} : {1} :: Going to process BitLocker Resource Details", new Object[] {
	          SOURCE_CLASS, sourceMethod});
		try
		{
			Long customerID = qData.customerID;
		    String strBuf = (String) qData.queueData;
		    JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
		    logger.log(Level.FINE, "{0} : {1} :: BitLocker Resource Details post: \n {2}", new Object[] {
		          SOURCE_CLASS, sourceMethod, strBuf});
		    new BitLockerHandler().addOrUpdateBLMResourceDetails(jsonObject,customerID);
		} catch (Exception e)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Error while processing BitLocker Resource Details {2}", new Object[] {
			          SOURCE_CLASS, sourceMethod, e});
		}
	} 
	

}
