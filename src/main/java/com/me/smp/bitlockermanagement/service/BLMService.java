/*
 * Runs BitLocker management start-up work as a BLMCoreService subclass. Creation registers the
 * Jersey controllers before the parent's creation runs, and synchronous initiation runs the
 * parent's initiation and then handleOrg. Asynchronous initiation may rerun policy regeneration.
 * Each one-time step is gated by a stored parameter and, except the recovery key task, deletes
 * that parameter only after it succeeds, so a failed step runs again the next time the parameter
 * is checked.
 */
package com.me.smp.bitlockermanagement.service;

import com.adventnet.persistence.DataObject;
import com.me.dc.common.core.DCProvider;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.roles.handler.RoleHandlerImpl;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import com.me.smp.bitlockermanagement.api.jersey.BitLockerManagementOPJerseyController;
import com.me.smp.bitlockermanagement.core.service.BLMCoreService;
import com.me.smp.bitlockermanagement.core.service.BLMServiceUtil;
import com.me.smp.common.util.UESParamUtil;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMService extends BLMCoreService {

    private static final Logger LOGGER = Logger.getLogger("BLMLogger");

    @Override
    public void synchronousCreate(DataObject dataObject) throws Exception {
        LOGGER.log(Level.INFO, "_____________________________________________________________________________________________");
        LOGGER.log(Level.INFO, "Creating BLMService Service...");
        LOGGER.log(Level.INFO, "_____________________________________________________________________________________________");
        
        JerseyControllerLoader.getInstance().addControllerClasses(DCProvider.DCAPI, 
				new Supplier[]{BitLockerManagementOPJerseyController::getBitLockerManagementOPJerseyControllers});
        
        super.synchronousCreate(dataObject);
    }

    @Override
    public void synchronousInitiate() {
    	super.synchronousInitiate();
        handleOrg();
    }

    @Override
    public void asynchronousInitiate() {
        LOGGER.log(Level.INFO, "Inside asynchronousInitiate of BLMService");
        
        String blmPolicyReplicationFix = UESParamUtil.getUESParameter("BLM_POLICY_REPLICATION_FIX");
        if(blmPolicyReplicationFix != null && blmPolicyReplicationFix.equalsIgnoreCase("yes")){
        	// Because of the &&, regeneration runs only if the modify-time update returned true,
        	// and the flag is cleared only when both returned true.
        	boolean isUpdate = BLMOPServiceUtil.updateBLMPolicyListModifyTime() && BLMOPServiceUtil.regeneratePolicyAndCollections();
        	
			if(isUpdate) {
				UESParamUtil.deleteUESParameter("BLM_POLICY_REPLICATION_FIX");
			} 
        }
        
    }
    
    /**
     * Runs four parameter-gated steps in order. The first two report failure by boolean and the
     * last catches its own exceptions, so none of those stops the steps after it.
     */
    public static void handleOrg() {
    	String blmTpmAndPinEnabled = UESParamUtil.getUESParameter("BLM_TPM_AND_PIN_INCL");
		if(blmTpmAndPinEnabled != null && blmTpmAndPinEnabled.equalsIgnoreCase("yes")) {
			boolean isUpdate = BLMOPServiceUtil.updateProtectors();
			if(isUpdate) {
				UESParamUtil.deleteUESParameter("BLM_TPM_AND_PIN_INCL");
			}
		}

		String blmTpmReportFilterModify = UESParamUtil.getUESParameter("BLM_TPM_REPORT_FILTER");
		if(blmTpmReportFilterModify != null && blmTpmReportFilterModify.equalsIgnoreCase("yes")) {
			boolean isUpdate = BLMOPServiceUtil.updateBLMTPMFilter();
			if(isUpdate) {
				UESParamUtil.deleteUESParameter("BLM_TPM_REPORT_FILTER");
			}
		}
		
		// This flag is a SyM parameter matched against "true", not a UES parameter matched against
		// "yes". It is not deleted here, so createBitLockerDecryptOneTimeTask is called on each
		// run in DC or MSP setups while the flag stays true.
		String blmEncKey = SyMUtil.getSyMParameter("BLM_ENC_REC_KEY");
		if (blmEncKey != null && blmEncKey.equalsIgnoreCase("true")) {
				if (CustomerInfoUtil.isDC() || CustomerInfoUtil.getInstance().isMSP()) {
					new BLMServiceUtil().createBitLockerDecryptOneTimeTask();
			}
		}
		
		String blmRecKeyRoleFix=UESParamUtil.getUESParameter("BLM_RECKEY_ROLE_MSP_FIX");
		if(blmRecKeyRoleFix != null && blmRecKeyRoleFix.equalsIgnoreCase("true"))
		{
			try
			{
				// Module extension setup runs before the mapping, and user module roles are
				// handled after it; the flag is deleted only if all three calls finish without an
				// exception.
				DMApplicationHandler.setDCModulesInExtn();
				BLMOPServiceUtil.mapBLMRecKeyRoleModuleMapping();
				RoleHandlerImpl.getInstance().handleUserModuleRoles();
				UESParamUtil.deleteUESParameter("BLM_RECKEY_ROLE_MSP_FIX");
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception occurred while repopulating Recovery key roles::",e);
			}
		}
    }

}
