// Stand-in for the host's policy deployment helpers.
package com.me.smp.common.util;

import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import java.util.HashMap;
import java.util.List;

public class SMPPolicyUtil {
    /** Deletes the collection through the configuration framework. */
    public void deleteCollection(Long collectionId, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Writes the meta data of the collection's configuration for the domains' computers. */
    public void generateMetaData(HashMap<String, Object> metaHashMap, HashMap<String, List<Long>> domainResourceMap, Long customerId,
                                 int targetResourceType, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Removes the policy type's deployment from the custom group; the answer carries the collection id. */
    public CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Deletes the config's collections whose target is not a free-edition custom group. */
    public void clearAllCollectionWithoutFreeEditionCGTarget(int configId, Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
