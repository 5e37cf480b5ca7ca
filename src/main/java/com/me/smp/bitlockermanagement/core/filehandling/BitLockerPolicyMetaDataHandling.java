/*
 * Resolves where per-customer BitLocker policy JSON files live: a "bitlocker-policy" folder under
 * the customer's client data directory, holding one "<policyID>.json" file per policy. One method
 * creates that folder on demand and returns its full path. getJsonMetaPathForBitLockerPolicy
 * builds a relative path string without touching the file system.
 */
package com.me.smp.bitlockermanagement.core.filehandling;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerPolicyMetaDataHandling extends DCMetaDataUtil {

    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = "BitLockerPolicyMetaDataHandling";
    private static final String BITLOCKER_POLICY_DIR_NAME = "bitlocker-policy";
    
    
    public String getJsonPathForBitLockerPolicy(Long customerID,Long policyID){
        // Calling this also creates the policy folder when it is missing, so the returned file's
        // parent exists unless that creation failed.
        return checkAndCreateBitLockerPolicyDir(customerID) + File.separator + policyID + ".json" ;
    }
    
    public String checkAndCreateBitLockerPolicyDir(Long customerID){
        String sourceMethod = "checkAndCreateBitLockerPolicyDir" ;
        String metaDataDirStr = getClientDataDir(customerID) + File.separator +BITLOCKER_POLICY_DIR_NAME;
        try {
            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(metaDataDirStr)) {
                ApiFactoryProvider.getFileAccessAPI().createDirectory(metaDataDirStr);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: "
                    + "Exception while creating domain directory ", ex);
        }
        return metaDataDirStr;
    }
    
    public String getJsonMetaPathForBitLockerPolicy(Long customerID,Long policyID){
        StringBuilder pathStr = new StringBuilder() ;
        pathStr.append("client-data");
        pathStr.append(java.io.File.separator);
        pathStr.append(customerID);
        pathStr.append(java.io.File.separator);
        pathStr.append(BITLOCKER_POLICY_DIR_NAME);
        // The file name is appended only for a positive policy ID. For example, customer 3 with
        // policy 7 gives client-data/3/bitlocker-policy/7.json, while policy 0 gives just
        // client-data/3/bitlocker-policy.
        if(policyID > 0 ){
            pathStr.append(java.io.File.separator);
            pathStr.append(policyID);
            pathStr.append(".json");
        }
        return pathStr.toString() ;
    }
}
