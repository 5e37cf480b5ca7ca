/*
 * Handles queued custom-group-modified events for BitLocker. processData parses the payload as
 * JSON and passes it to cgModified. cgModified resolves the customer, finds the BitLocker
 * collection tied to the group, and refreshes that collection's metadata and target version.
 * fillCGProperties turns the event's domain flags and domain-name arrays into Properties,
 * returning null if an array is too large or parsing fails, which stops the update. Removed
 * domains also trigger per-domain metadata regeneration, and the customer's master metadata is
 * rebuilt last.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.sym.server.config.TargetBasedConfigHandlerCore;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLMCGListenerDataProcessor extends DCQueueDataProcessor
{

    /**
     * Upper bound on the length of each domain-name array accepted by fillCGProperties; for
     * example, 10001 names makes it return null, and cgModified then skips every update.
     */
    public static final int DEFAULT_INDEX = 10000;

    @Override
    public void processData(final DCQueueData qData)
    {
        try
        {
            // The logger is created lazily, before anything can fail, so the catch block below has
            // a logger to write to; it is named after DCQueueDataProcessor, not this class.
            if (logger == null)
            {
                logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
            }
            int dataType = qData.queueDataType;
            logger.log(Level.INFO, "BLMCGListenerDataProcessor: {0},{1}", new Object[] { dataType, qData.queueData });
            // Only the custom-group-modified type is acted on; any other data type is logged above
            // and then ignored.
            switch (dataType)
            {
                // custom group modified
                case BLMConstants.CG_MODIFIED_LISTNER:
                    // queueData is converted to a string and reparsed, so a malformed payload
                    // throws a JSON exception, which is caught and logged below.
                    JSONObject jsonObject = new JSONObject(qData.queueData.toString());
                    cgModified(jsonObject);
                    break;
                default:
                //do nothing.
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "BLM CG processData Exception", ex);
        }

    }


    private void cgModified(JSONObject jsonObject) throws Exception
    {
        if (jsonObject == null)
        {
            return;
        }
        // A missing customGroupID becomes 0, which skips all work; a non-numeric value throws
        // NumberFormatException, which reaches processData's catch.
        Long customGroupID = jsonObject.has("customGroupID") && jsonObject.get("customGroupID") != null ? Long.parseLong(jsonObject.get("customGroupID").toString()) : 0L;
        String sourceMethod = "customGroupModified";
        List<Long> collectionIds = new ArrayList<>();
        if (customGroupID > 0)
        {
            Properties cgProperties = fillCGProperties(jsonObject);
            logger.info("BLMCGListenerDataProcessor" + " : " + sourceMethod + "::" + "invoked");
            // When the event carries no customerID, the customer that owns the group resource is
            // looked up instead.
            Long customerID = jsonObject.has("customerID") && jsonObject.get("customerID") != null ?  Long.parseLong(jsonObject.get("customerID").toString()) : null;
            if (customerID == null){
                customerID = ResourceDataProvider.getCustomerIdForResource(customGroupID);
            }
            // A null cgProperties, caused by an oversized array or a parse error, ends processing
            // here with nothing updated.
            if (customerID > 0 && cgProperties != null)
            {
                // Only the collection associated with this group under "BitLocker" is updated; if
                // there is none, nothing follows, not even the master metadata rebuild.
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(customGroupID, customerID,"BitLocker");
                if (collectionId != null && collectionId > 0)
                {
                    collectionIds.add(collectionId);
                    TargetBasedConfigHandlerCore targetBasedConfigHandlerCore = new TargetBasedConfigHandlerCore();
                    // The collection's metadata is updated with the domain changes before its
                    // target version is bumped, and BLM metadata is regenerated after both.
                    targetBasedConfigHandlerCore.updateCollectionMetaDataDuringCGModify(collectionId, customerID, cgProperties);
                    targetBasedConfigHandlerCore.updateTargetVersion(collectionId, false, false);
                    // collectionIds holds only the single id added above, so the loop runs exactly
                    // once.
                    if (!collectionIds.isEmpty())
                    {
                        BLMConfigHandler blmConfigHandler = new BLMConfigHandler();
                        for (Long collectionID : collectionIds){
                            blmConfigHandler.generateBLMMetaData(collectionID, customerID);
                        }
                    }
                    // domainRemoved is cast to boolean, so a non-boolean JSON value throws
                    // ClassCastException.
                    if (cgProperties.containsKey("domainRemoved") && (boolean) cgProperties.get("domainRemoved"))
                    {
                        Integer applyType = BLMConstants.BITLOCKER_APPLY_TYPE;
                        Integer platFormID = 1;
                        Integer targetType = 1;
                        // Each removed domain maps to an empty resource list, and duplicates
                        // collapse; for example, ["A","B","A"] yields the keys A and B.
                        HashMap<String,List<Long>> domainResourceMap = new HashMap<String,List<Long>>();
                        String[] removedDomainArray = (String[]) cgProperties.get("removedDomains");
                        logger.info("BLMCGListenerDataProcessor" + " : " + sourceMethod + "::" + " domain Removed");
                        for (String domainName : removedDomainArray)
                        {
                            if (!domainResourceMap.containsKey(domainName))
                            {
                                domainResourceMap.put(domainName, new ArrayList<>());
                            }
                        }
                        BLMConfigHandler policyConfigHandler = new BLMConfigHandler();
                        policyConfigHandler.generateBLMMetaData(customerID,domainResourceMap,targetType,applyType,platFormID, BLMConstants.CONFIG_BITLOCKER);
                    }
                    // Master metadata for the customer is regenerated after the
                    // collection-specific work, and only when a collection was found.
                    SoMApiFactoryProvider.getDcMetaDataAPI().generateMasterMetaData(customerID);
                }
            }
        }
    }


    private Properties fillCGProperties(JSONObject jsonObject)
    {
        // null signals failure, so cgModified can tell failure apart from an event that simply has
        // no domain fields.
        Properties properties = null;
        try
        {
            properties = new Properties();
            //boolean
            if (jsonObject.has("newDomainAdded"))
            {
                properties.put("newDomainAdded", jsonObject.get("newDomainAdded"));
            }
            if (jsonObject.has("domainRemoved"))
            {
                properties.put("domainRemoved", jsonObject.get("domainRemoved"));//boolean
            }
            if (jsonObject.has("newlyAddedDomains"))
            {
                // The value must be a JSON array of strings; any other type throws
                // ClassCastException, which the catch below turns into a null result.
                JSONArray jsonArray = (JSONArray) jsonObject.get("newlyAddedDomains");
                int size = jsonArray.length();
                if (size > DEFAULT_INDEX)
                {
                    logger.log(Level.INFO, "Default array limit exceeded.Unable to process : {0}", new Object[] { size });
                    return null;
                }
                String[] newDomains = new String[size];
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    newDomains[i] = (String) jsonArray.get(i);
                }
                properties.put("newlyAddedDomains", newDomains);
            }
            if (jsonObject.has("removedDomains"))
            {
                // The same size limit is applied to removedDomains on its own, separately from
                // newlyAddedDomains.
                JSONArray jsonArray = (JSONArray) jsonObject.get("removedDomains");
                int size = jsonArray.length();
                if (size > DEFAULT_INDEX)
                {
                    logger.log(Level.INFO, "Default array limit exceeded.Unable to process : {0}", new Object[] { size });
                    return null;
                }
                String[] removedDomains = new String[size];
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    removedDomains[i] = (String) jsonArray.get(i);
                }
                properties.put("removedDomains", removedDomains);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "BLM processData Exception", ex);
            // Any failure discards the partly filled Properties, so callers never see half-parsed
            // domain data.
            properties = null;
        }
        return properties;
    }
}
