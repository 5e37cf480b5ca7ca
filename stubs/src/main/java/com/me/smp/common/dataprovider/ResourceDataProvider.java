// Stand-in for the host's endpoint-security resource lookups.
package com.me.smp.common.dataprovider;

public class ResourceDataProvider {
    public static Long getCustomerIdForResource(Long resourceId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The custom group's category (CustomGroup.GROUP_CATEGORY) if it is the customer's, else -1. */
    public static Integer getCGCategoryID(Long groupId, Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
