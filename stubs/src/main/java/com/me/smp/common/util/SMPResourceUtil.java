// Stand-in for the host's resource helpers of the endpoint-security add-ons.
package com.me.smp.common.util;

import com.adventnet.ds.query.SelectQuery;
import com.me.dc.common.api.utils.DCAPIException;
import java.util.List;

public class SMPResourceUtil {
    /** The resource type of the custom groups' targets (101: computer groups); throws when they differ. */
    public int getTargetResourceType(List<Long> groupIds) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The managed computers of the dynamic custom group (Resource, ManagedComputer, ...). */
    public SelectQuery getDynamicCGQuery(Long groupId, String searchText, Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The same, restricted to the given branch offices. */
    public SelectQuery getDynamicCustomGroupQuery(Long groupId, String searchText, Long customerId, List<Long> officeIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
