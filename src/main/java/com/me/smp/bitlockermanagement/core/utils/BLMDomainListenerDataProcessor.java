/*
 * Consumes queued BitLocker listener events: processData parses the queued payload as JSON and,
 * depending on its data type, passes it to domainAdded or computersDeleted. domainAdded writes
 * each new domain name into the metadata of every dynamic BitLocker collection of the customer. It
 * then generates BitLocker metadata once for all of those domains. computersDeleted turns the
 * removed resource IDs into a list and stamps their recovery keys with a removal time. Any
 * exception, including malformed JSON, is logged at WARNING and not rethrown.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.common.collections.SMPPolicyDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLMDomainListenerDataProcessor extends DCQueueDataProcessor {
    private static Logger logger = Logger.getLogger("BLMQueueLogger");
    
    @Override
    public void processData(final DCQueueData qData) {
        try {
            final int dataType = qData.queueDataType;
            logger.log(Level.INFO, "BLMDomainListenerDataProcessor: {0}", dataType);
            JSONObject jsonObject;
            // Other data types match no case and are ignored; only the entry line above is logged
            // for them.
            switch (dataType) {
                case BLMConstants.DOMAIN_ADDED_LISTNER:
                    jsonObject = new JSONObject(qData.queueData.toString());
                    this.domainAdded(jsonObject);
                    break;
                case BLMConstants.COMPUTER_DELETED_LISTNER:
                    jsonObject = new JSONObject(qData.queueData.toString());
                    this.computersDeleted(jsonObject);
                    break;
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "BLM processData Exception", ex);
        }
    }
    
    private void domainAdded(JSONObject jsonObject) throws Exception {
        JSONArray jsonArray = null;
        Long customerID = null;
        if (jsonObject == null) {
            return;
        }
        // A payload missing either key is dropped silently.
        if (!jsonObject.has("domains") || !jsonObject.has("customerID")) {
            return;
        }
        jsonArray = (JSONArray)jsonObject.get("domains");
        // Reading the value through Number accepts the ID whether the JSON parser stored it as an
        // Integer or as a Long.
        customerID = ((Number)jsonObject.get("customerID")).longValue();
        logger.info("BLMDomainListenerDataProcessor :: domainAdded invoked");
        if (customerID != null && customerID > 0L && jsonArray != null) {
            // This map is shared across all collections, so it ends up with each distinct domain
            // name as a key once. Its lists stay empty here and are only passed on to
            // generateBLMMetaData.
            final HashMap<String, List<Long>> allDomainResourceMap = new HashMap<String, List<Long>>();
            final SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            final List<HashMap<String, Object>> collectionIdList = smpPolicyDataProvider.getCollectionIDsForDynamicCGs(customerID, "BitLocker");
            for (final HashMap<String, Object> collectionIdMap : collectionIdList) {
                final Long collectionId = (Long) collectionIdMap.get("COLLECTION_ID");
                if (collectionId == null || collectionId <= 0L) {
                    continue;
                }
                // Dedup happens per collection. For domains [A, A, B] and two collections,
                // metadata is written four times (A and B in each), while the shared map holds two
                // keys.
                final Set<String> domainResourceSet = new HashSet<String>();
                final String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final String netBiosName = (String)jsonArray.get(i);
                    if (netBiosName != null && !domainResourceSet.contains(netBiosName)) {
                        domainResourceSet.add(netBiosName);
                        final ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
                        configHandlerCore.addorUpdateCollectionMetaData(collectionId, collnDataDirPath, netBiosName);
                        allDomainResourceMap.put(netBiosName, new ArrayList<Long>());
                    }
                }
            }
            // Skipped when the customer has no dynamic BitLocker collections, or when no valid
            // collection ID or domain name got through, so metadata is never generated for an
            // empty map.
            if (!collectionIdList.isEmpty() && !allDomainResourceMap.isEmpty()) {
                final Integer applyType = BLMConstants.BITLOCKER_APPLY_TYPE;
                final Integer platFormID = 1;
                final Integer targetType = 1;
                new BLMConfigHandler().generateBLMMetaData(customerID, allDomainResourceMap, targetType, applyType, platFormID, BLMConstants.CONFIG_BITLOCKER);
            }
        }
    }
    
    private void computersDeleted(JSONObject jsonObject) throws Exception {
        JSONArray jsonArray = null;
        logger.log(Level.INFO, "BLMDomainListenerDataProcessor :: computersDeleted invoked");
        if (jsonObject == null) {
            return;
        }
        // All three keys must be present, or the event is ignored.
        if (!jsonObject.has("resources") || !jsonObject.has("customerID") || !jsonObject.has("RETAIN_RECOVERYKEY_ENABLED")) {
            return;
        }
        final Long customerID = ((Number)jsonObject.get("customerID")).longValue();
        jsonArray = (JSONArray)jsonObject.get("resources");
        final boolean isRetainRecKeyAvail = (boolean)jsonObject.get("RETAIN_RECOVERYKEY_ENABLED");
        logger.log(Level.INFO, "BLMDomainListenerDataProcessor resourceIDs of removed systems: {0}", jsonArray);
        if (customerID > 0L && jsonArray != null) {
            // Jackson maps the JSON array into Long values. A non-numeric entry throws and ends up
            // in the WARNING log of processData. Arrays.asList returns a fixed-size list.
            List<Long> resourceList = Arrays.asList(new ObjectMapper().readValue(jsonArray.toString(), Long[].class));
            new BitLockerDataProvider().updateResRemovedTimeForRecKey(customerID, resourceList);
        }
    }
}
