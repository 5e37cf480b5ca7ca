/*
 * Forwards custom-group modification events into the "blm-cg-listener-data" queue as JSON built
 * from the event's properties. The modified handler converts the event properties with fillCGJSON,
 * adds the customer and group IDs, and queues one item stamped with the current time. The added
 * and deleted callbacks are empty, so only modifications reach the queue. Any failure while
 * building or queuing is logged, and the event is dropped.
 */
package com.me.smp.bitlockermanagement.core.listener;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BLMCGListenerImpl implements CustomGroupListener {

    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BLMCGListenerImpl.class.getName();

    public void customGroupAdded(final CustomGroupEvent customGroupEvent) {

    }

    public void customGroupDeleted(final CustomGroupEvent customGroupEvent) {
    }

    @Override
    public void customGroupModified(final CustomGroupEvent customGroupEvent) {
        String sourceMethod = "customGroupModified";
        logger.info(sourceClass + " : " + sourceMethod + "::" + "invoked");
        try {
            JSONObject queueData = fillCGJSON(customGroupEvent.cgProperties);
            Long postTime =  System.currentTimeMillis();
            // A null result means the event had no properties or building the JSON failed, and in
            // either case nothing is queued.
            if (queueData != null) {
                queueData.put("customerID", customGroupEvent.customerID);
                queueData.put("customGroupID", customGroupEvent.customGroupID);
                DCQueue queue = DCQueueHandler.getQueue("blm-cg-listener-data");
                DCQueueData qData = new DCQueueData();
                qData.postTime = postTime;
                qData.queueDataType = BLMConstants.CG_MODIFIED_LISTNER;
                qData.queueData = queueData.toString();
                // The file name is unique per millisecond only, because it carries postTime but
                // not the group or customer ID.
                qData.fileName = "blm-cg-listener-data-cg-modified-" + postTime + ".txt";
                qData.customerID = customGroupEvent.customerID;
                queue.addToQueue(qData);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the framework that raised the event never
            // sees the failure.
            logger.log(Level.SEVERE, "{0} : {1} : Exception while Regenerating Meta Files While modifying CG {2}", new Object[]{sourceClass, sourceMethod, e});
        }
    }

    /**
     * Copies the four domain-change keys into a new JSON object. It returns null for null
     * properties or on any exception. With org.json, a put with a null value leaves the key
     * absent, so keys missing from the properties are simply missing from the JSON.
     */
    private JSONObject fillCGJSON(Properties properties) {
        JSONObject jsonObject = null;
        try {
            if (properties != null) {
                jsonObject = new JSONObject();
                jsonObject.put("newDomainAdded", properties.get("newDomainAdded"));
                jsonObject.put("domainRemoved", properties.get("domainRemoved"));
                jsonObject.put("newlyAddedDomains", properties.get("newlyAddedDomains"));
                jsonObject.put("removedDomains", properties.get("removedDomains"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DCM processData Exception", ex);
            jsonObject = null;
        }
        return jsonObject;
    }
}
