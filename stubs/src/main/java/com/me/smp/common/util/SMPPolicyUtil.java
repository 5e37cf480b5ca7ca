// Stand-in for the host's policy deployment helpers. A collection is deleted through the
// configuration framework: the handler the add-on registered for the collection's configuration
// (config.<id> in its settings, e.g. config.1020), else the host's own ConfigHandlerCore. Meta data of
// a policy type's collections is written by that type's add-on API: BitLocker's is the host interface
// BLMAPIFactory, registered as factory.BLMAPIFactory. In the free edition only custom groups of
// category 11 (the free edition's group) may be targets.
package com.me.smp.common.util;

import com.adventnet.sym.server.config.CollectionUtilCore;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.server.factory.ConfigAPIFactory;
import com.me.dc.server.factory.smp.BLMAPIFactory;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMPPolicyUtil {
    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /** Deletes the collection through the configuration framework. */
    public void deleteCollection(Long collectionId, String policyType) {
        Integer configId = CollectionUtilCore.getConfigIdForCollectionId(collectionId);
        ConfigAPIFactory handler = configId == null ? null : AddOnSettings.instance("config." + configId);
        try {
            if (handler != null) {
                handler.deleteCollection(collectionId);
            } else {
                new ConfigHandlerCore().deleteCollection(collectionId);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Collection " + collectionId + " not deleted", e);
        }
        LOGGER.log(Level.INFO, "{0} collection {1} deleted", new Object[]{policyType, collectionId});
    }

    /** Writes the meta data of the collection's configuration (targetType, applyType, platFormID, configID) for the domains' computers, through the policy type's add-on API. */
    public void generateMetaData(HashMap<String, Object> metaHashMap, HashMap<String, List<Long>> domainResourceMap, Long customerId,
                                 int targetResourceType, String policyType) {
        BLMAPIFactory api = "BitLocker".equals(policyType) ? AddOnSettings.instance("factory.BLMAPIFactory") : null;
        if (api == null) {
            return;
        }
        try {
            api.generateBLMMetaData(customerId, domainResourceMap, number(metaHashMap.get("targetType")), number(metaHashMap.get("applyType")),
                    number(metaHashMap.get("platFormID")), number(metaHashMap.get("configID")), targetResourceType);
        } catch (Exception e) {
            throw new IllegalStateException("Meta data of " + policyType + " not written", e);
        }
    }

    /** Removes the policy type's deployment from the custom group (its collection goes); the answer carries the collection id. Throws when the group has none. */
    public CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType) {
        Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(Long.valueOf(groupID), policyType);
        if (collectionId == null) {
            throw new IllegalArgumentException("Custom group " + groupID + " has no " + policyType + " deployment");
        }
        deleteCollection(collectionId, policyType);
        CreatedWrapperBean created = new CreatedWrapperBean();
        created.setiD(collectionId);
        return created;
    }

    /** Deletes the customer's collections of the config that target a custom group other than the free edition's (category 11). */
    public void clearAllCollectionWithoutFreeEditionCGTarget(int configId, Long customerId) {
        for (Object id : HostDB.column("SELECT DISTINCT c.COLLECTION_ID FROM Collection c JOIN CollectionMetaData m ON m.COLLECTION_ID = c.COLLECTION_ID"
                + " JOIN CollnToCustomerRel cu ON cu.COLLECTION_ID = c.COLLECTION_ID JOIN FilterToCollection fc ON fc.COLLECTION_ID = c.COLLECTION_ID"
                + " JOIN FilterToCustomGroupRel fg ON fg.FILTER_ID = fc.FILTER_ID JOIN CustomGroup g ON g.RESOURCE_ID = fg.GROUP_RESOURCE_ID"
                + " WHERE m.CONFIG_ID = ? AND cu.CUSTOMER_ID = ? AND g.GROUP_CATEGORY <> 11 ORDER BY c.COLLECTION_ID", configId, customerId)) {
            deleteCollection(((Number) id).longValue(), "config " + configId);
        }
    }

    private static Integer number(Object value) {
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
