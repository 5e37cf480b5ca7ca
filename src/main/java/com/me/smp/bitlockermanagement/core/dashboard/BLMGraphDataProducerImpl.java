/*
 * Builds chart data for the BitLocker dashboard graphs. The graph name picks one of five
 * BLMGraphDataProducer queries, and any other name goes to the parent GraphDataProducer. Optional
 * request parameters are copied into a Properties object along with the current customer ID and
 * login ID, and that object is the only input each query receives. The query's list of GraphEntry
 * items is returned as is.
 */
package com.me.smp.bitlockermanagement.core.dashboard;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Logger;

public class BLMGraphDataProducerImpl extends GraphDataProducer
{

    private static Logger logger = Logger.getLogger("DashboardLogger");
    private static String sourceClass = BLMGraphDataProducerImpl.class.getName();
    
    /**
     * Returns null for every name and parameter map.
     */
    public HashMap<String, Long> getGraphValues(String name, HashMap params) throws Exception{
        return null;
    }
    @Override
    public LinkedList<GraphEntry> getGraphColumnsWithValues(String name, HashMap params) throws Exception{

        String sourceMethod = "getGraphColumnsWithValues";
        logger.info(sourceClass + " : " + sourceMethod + "::" + "invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList<>();
        Long resourceId = null;
        Properties properties = new Properties();
        // Each optional key is copied only when present, so a query sees no entry rather than a
        // null value for a missing one. resourceId is parsed from its toString form, so a Long and
        // a numeric String both work, while a non-numeric value throws NumberFormatException out
        // of this method.
        if (!params.isEmpty() && params.containsKey("resourceId")) {
            resourceId = Long.parseLong(params.get("resourceId").toString());
        }
        if (!params.isEmpty() && params.containsKey("componentId")) {
            properties.put("componentId", params.get("componentId"));
        }
        if (!params.isEmpty() && params.containsKey("dashType")) {
            properties.put("dashType", params.get("dashType"));
        }
        if (!params.isEmpty() && params.containsKey("graphFilterVal")) {
            properties.put("graphFilterVal", params.get("graphFilterVal"));
        }
        // Both IDs are read on every call, but they are added to the properties only in the five
        // named cases below, so the default branch does not use them.
        Long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        BLMGraphDataProducer blmGraphDataProducer = new BLMGraphDataProducer();
        switch (name) {
            case "computer_with_without_policy":
                properties.put("custId", custId);
                properties.put("techId", techId);
                graphEntries = blmGraphDataProducer.getDeployedCompWithOrWithoutPolicy(properties);
                break;
            case "computer_with_without_tpm":
                properties.put("custId", custId);
                properties.put("techId", techId);
                graphEntries = blmGraphDataProducer.getCompWithOrWithoutTPM(properties);
                break;
            case "authentication_method":
                properties.put("custId", custId);
                properties.put("techId", techId);
                graphEntries = blmGraphDataProducer.getAvailableKeyProtectorGraphEntries(properties);
                break;
            case "encryption_method":
                properties.put("custId",custId);
                properties.put("techId", techId);
                graphEntries = blmGraphDataProducer.getEncryptionMethodGraphEntries(properties);
                break;
            case "encryption_status":
                properties.put("custId",custId);
                // Unlike the other four cases, this query receives the login ID under the key
                // "loginId" rather than "techId".
                properties.put("loginId",techId);
                graphEntries = blmGraphDataProducer.getEncryptionStatusData(properties);
                
                break;
            default:
                // The parent receives the raw map params, not the properties built above.
                graphEntries = super.getGraphColumnsWithValues(name, params);
                break;
        }
       
        return graphEntries;
    }
}
