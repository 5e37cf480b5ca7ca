/*
 * Builds and submits BitLocker policy configurations that target one computer collection.
 * createMapField assembles a field map for a new deployment: the label, fixed retry and
 * notification settings, the target collection, and a single BITLOCKER details entry naming the
 * policy. deployConfiguration validates that map, adds the MIME version and deploy action, and
 * hands it to the add-on API to persist. deployModifiedConfiguration instead starts from the
 * stored details of an existing collection, replaces the policy details and deploy action, and
 * persists the change under that collection ID. Both deploy paths build their details through
 * setConfigDetails.
 */
package com.me.smp.bitlockermanagement.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.service.ConfigServiceCore;
import com.me.dc.configuration.api.v1.util.ConfigurationUtilCore;
import com.me.dc.configuration.core.SingleConfigUtilCore;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPolicyCollectionWrapperBean;
import com.me.smp.bitlockermanagement.framework.factory.BLMAddOnApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDeployService {

    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BitLockerDeployService.class.getName();

    /**
     * Builds the map that deployConfiguration expects as configFieldsMap. The only target is the
     * collection whose resource ID is wrapped in targetData's cgList. configType is stored as
     * given, so it later decides whether the deployment may run immediately.
     */
    public Map createMapField(BLMPolicyCollectionWrapperBean policyBean, String configType) {
        String sourceMethod = "createMapField";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Map configFieldsMap = new HashMap();
        LinkedHashMap targetData = new LinkedHashMap();
        List cgList = new ArrayList();
        cgList.add(policyBean.getResourceID());
        targetData.put("cgList", cgList);
        /* Truncate the collection name so that the label with its BitLocker prefix stays short enough. */
        String collName = policyBean.getName().substring(0, Math.min(policyBean.getName().length(), 84));
        // Worked example: a 100-character collection name keeps its first 84 characters, so the
        // label is 16 + 84 = 100 characters long. Shorter names are kept whole.
        configFieldsMap.put("label", "BitLockerConfig_"+collName);
        configFieldsMap.put("collectionType", 1);
        configFieldsMap.put("configType", configType);
        // The numeric platform ID of the bean is stored in its string form, as
        // ConfigurationUtilCore returns it.
        configFieldsMap.put("platform", ConfigurationUtilCore.getInstance().getPlatformInStr(policyBean.getPlatformID()));
        configFieldsMap.put("enableRetry", false);
        configFieldsMap.put("noOfRetries", 2);
        configFieldsMap.put("refreshMinRetry", 1);
        configFieldsMap.put("logonStartupMinRetry", 1);
        configFieldsMap.put("applyAlways", true);
        configFieldsMap.put("applyAtStartupLogon", true);
        configFieldsMap.put("enableEmailNotify", false);
        configFieldsMap.put("emailDuration", 1);
        configFieldsMap.put("emailEnabledDays", 1);
        configFieldsMap.put("configDetails", setConfigDetails(policyBean));
        configFieldsMap.put("targetData", targetData);
        configFieldsMap.put("targetType", 2);
        configFieldsMap.put("configCategory", 1);
        return configFieldsMap;
    }


    /**
     * Returns a list with one map of the form {configName: BITLOCKER, details: [{policyID: <bean
     * policy ID>}]}. New and modified deployments both use it, so their details have the same
     * shape.
     */
    private List setConfigDetails(BLMPolicyCollectionWrapperBean policyBean) {
        LinkedHashMap configDetailsMap = new LinkedHashMap();
        LinkedHashMap policyMap = new LinkedHashMap(); 
        List details = new ArrayList();
        List configDetails = new ArrayList();
        policyMap.put("policyID",  policyBean.getPolicyID());
        details.add(policyMap);
        configDetailsMap.put("configName", "BITLOCKER");
        configDetailsMap.put("details", details);
        configDetails.add(configDetailsMap);
        return configDetails;
    }
    
    /**
     * The caller's map is changed in place: mimeVersion and deployAction are added before it is
     * persisted. If checkValidApiProps rejects the map for configId, a CONFIG_INVALID_INPUT_DATA
     * exception is thrown before any change is made.
     */
    public Hashtable deployConfiguration(int configId, Boolean isImmediate, Map configFieldsMap, Long customerID, DCUser dcUser, String mimeVersion) throws DCAPIException {
        String sourceMethod = "deployConfiguration";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        boolean isValidApiProps = SingleConfigUtilCore.getInstance().checkValidApiProps(configFieldsMap, configId);
        if(!isValidApiProps){
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "dc.config.errormsg.input_missing");
        }
        
        configFieldsMap.put("mimeVersion", mimeVersion);
        String configType = (String) configFieldsMap.get("configType");
        //user configs are never deployed immediately.
        if (configType.equalsIgnoreCase("User")) {
            isImmediate = false;
        }
        // The deploy action is derived from isImmediate only after the User override. Reordering
        // these steps would let user configs request an immediate deploy.
        configFieldsMap.put("deployAction", SingleConfigUtilCore.getInstance().getDeployAction(isImmediate));
        
        return BLMAddOnApiFactoryProvider.getBlmAddOnAPI().persistConfiguration(customerID, configFieldsMap, dcUser);
    }
    
    /**
     * Unlike deployConfiguration, this path runs no checkValidApiProps step. It reads the
     * collection's current fields with mimeVersion and targetType 2, forces configCategory to 1,
     * recomputes deployAction and swaps in new policy details. It returns whatever
     * persistModifiedSingleConfig returns.
     */
    public Hashtable deployModifiedConfiguration(Long customerID, DCUser dcUser, String mimeVersion, Long collectionId, Boolean isImmediate, BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean) throws DCAPIException {
        String sourceMethod = "deployModifiedConfiguration";
        ConfigServiceCore cfgServiceCore = new ConfigServiceCore();
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Hashtable configFieldsTable = new Hashtable();
        configFieldsTable.put("mimeVersion", mimeVersion);
        configFieldsTable.put("targetType", 2);
        // configType and the other fields come from the stored collection, not from the bean. Only
        // the policy ID is taken from the bean.
        Map configFieldsMap = cfgServiceCore.getCollectionDetails(collectionId, configFieldsTable, dcUser);
        configFieldsMap.put("mimeVersion", mimeVersion);
        String configType = (String) configFieldsMap.get("configType");
        configFieldsMap.put("configCategory", 1);
        //user configs are never deployed immediately.
        if (configType.equalsIgnoreCase("User")) {
            isImmediate = false;
        }
        configFieldsMap.put("deployAction", SingleConfigUtilCore.getInstance().getDeployAction(isImmediate));
        // Replacing configDetails points the existing collection at the bean's policy ID. The rest
        // of the stored configuration is kept as fetched.
        configFieldsMap.put("configDetails", setConfigDetails(blmPolicyCollectionWrapperBean));
        
        return BLMAddOnApiFactoryProvider.getBlmAddOnAPI().persistModifiedSingleConfig(collectionId, customerID, configFieldsMap, dcUser);
    }
}
