/*
 * Turns directory events into queued BitLocker work items on "blm-som-listener-data". domainsAdded
 * groups the added domains' NetBIOS names by customer and queues one item per customer.
 * computersDeleted queues a single item listing every deleted resource ID, together with the
 * customer's retain-recovery-key setting. Each handler logs and swallows its own exceptions, so
 * one failing batch never reaches the caller.
 */
package com.me.smp.bitlockermanagement.core.listener;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.common.util.UESParamUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLMDomainListenerImpl extends AbstractSoMListenerImpl {

    private Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BLMDomainListenerImpl.class.getName();

    @Override
    public void domainsAdded(final SoMEvent[] somEventArr) {
        String sourceMethod = "domainAdded";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");

        // An empty or null array only logs. No queue item is produced.
        if (somEventArr != null && somEventArr.length != 0) {
            try {
                // Keys are customer IDs and values are JSONArrays of domain names. Stored as
                // Object, they are cast back on each lookup.
                HashMap<Long, Object> customerDomainMap = new HashMap<>();
                for (SoMEvent soMEvent : somEventArr) {
                    Properties resourceProperties = soMEvent.resourceProperties;
                    Long customerID = soMEvent.customerID;
                    // Events without a customer ID fall back to the CUSTOMER_ID resource property.
                    // If that is absent as well, the domains are grouped under a null key.
                    if (customerID == null) {
                        customerID = (Long) resourceProperties.get("CUSTOMER_ID");
                    }
                    JSONArray domainArray;

                    if (customerDomainMap.containsKey(customerID)) {
                        domainArray = (JSONArray) customerDomainMap.get(customerID);
                    } else {
                        domainArray = new JSONArray();
                    }
                    domainArray.put(resourceProperties.get("DOMAIN_NETBIOS_NAME"));
                    // Re-putting the same array is harmless, and it is what registers a newly
                    // created array the first time a customer is seen. For example, events for
                    // customers 1, 1 and 2 yield {1: [d1, d2], 2: [d3]}.
                    customerDomainMap.put(customerID, domainArray);
                }
                DCQueue queue = DCQueueHandler.getQueue("blm-som-listener-data");
                for (Long customerID : customerDomainMap.keySet()) {
                    // The time is read per customer. Two items queued in the same millisecond
                    // still get distinct file names because the customer ID is appended.
                    Long postTime =  System.currentTimeMillis();
                    DCQueueData qData = new DCQueueData();
                    JSONObject queueData = new JSONObject();
                    queueData.put("domains", customerDomainMap.get(customerID));
                    queueData.put("customerID", customerID);
                    qData.postTime = postTime;
                    qData.queueDataType = BLMConstants.DOMAIN_ADDED_LISTNER;
                    qData.queueData = queueData.toString();
                    qData.fileName = "blm-som-listener-data-domain-" + postTime + "-" + customerID + ".txt";
                    qData.customerID = customerID;
                    queue.addToQueue(qData);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "{0} : {1} :: Exception while performing post new domain added for BitLocker {2}", new Object[]{sourceClass, sourceMethod, e});
            }

        } else {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + " Array is null / empty ");
        }
    }

    @Override
    public void computersDeleted(final SoMEvent[] somEvent) {
        String sourceMethod = "computersDeleted";
        logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
        if (somEvent != null && somEvent.length != 0) {

            try {
                // The whole batch is attributed to the first event's customer. Other events'
                // customer IDs are not checked.
                Long customerId = somEvent[0].customerID;
                if (customerId == null) {
                    // Thrown only to reach the catch below, which logs it, so nothing is queued
                    // for a batch without a customer.
                    throw new Exception("CustomerID is null");
                }
                DCQueue queue = DCQueueHandler.getQueue("blm-som-listener-data");
                JSONArray resourceArray = new JSONArray();
                for (int i = 0; i < somEvent.length; i++) {
                    resourceArray.put(somEvent[i].resourceID);
                }
                Long postTime =  System.currentTimeMillis();
                String paramValue=UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_ENABLED",customerId);
                // A missing parameter counts as enabled. Otherwise only a case-insensitive "true"
                // enables it, so "TRUE" gives true while "false" or "no" give false.
                boolean value = paramValue == null ? true :  paramValue.equalsIgnoreCase("true");
                DCQueueData qData = new DCQueueData();
                JSONObject queueData = new JSONObject();
                queueData.put("customerID", customerId);
                queueData.put("resources", resourceArray);
                queueData.put("RETAIN_RECOVERYKEY_ENABLED", value);
                qData.postTime = postTime;
                qData.queueDataType = BLMConstants.COMPUTER_DELETED_LISTNER;
                qData.queueData = queueData.toString();
                qData.fileName = "blm-som-listener-data-computers-deleted-" + postTime + "-" + customerId + ".txt";
                qData.customerID = customerId;
                queue.addToQueue(qData);

            } catch (Exception e) {
                logger.log(Level.SEVERE, "com.me.smp.bitlockermanagement.core.listener.BLMDomainListenerImpl : computersDeleted :: Exception while forming response", e);
            }

        } else {
            logger.log(Level.WARNING, "{0} : {1} :: Array is null / empty", new Object[]{sourceClass, sourceMethod});
        }
    }

}
