// Stand-in for the host's endpoint-security resource lookups.
package com.me.smp.common.dataprovider;

import com.me.devicemanagement.framework.server.util.HostDB;

public class ResourceDataProvider {
    public static Long getCustomerIdForResource(Long resourceId) {
        Object id = HostDB.value("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", resourceId);
        return id == null ? null : ((Number) id).longValue();
    }

    /** The custom group's category (CustomGroup.GROUP_CATEGORY) if it is the customer's, else null. */
    public static Integer getCGCategoryID(Long groupId, Long customerId) {
        Object category = HostDB.value("SELECT g.GROUP_CATEGORY FROM CustomGroup g JOIN Resource r ON r.RESOURCE_ID = g.RESOURCE_ID "
                + "WHERE g.RESOURCE_ID = ? AND r.CUSTOMER_ID = ?", groupId, customerId);
        return category == null ? null : ((Number) category).intValue();
    }
}
