// Stand-in for the host's resource lookups on the Resource table.
package com.me.devicemanagement.framework.server.resource;

import com.me.devicemanagement.framework.server.util.HostDB;

public class ResourceDataProvider {
    public static String getResourceName(Long resourceId) {
        return (String) HostDB.value("SELECT NAME FROM Resource WHERE RESOURCE_ID = ?", resourceId);
    }

    /** The id of the customer's resource of that name, domain and type, or null. */
    public static Long getResourceIdFromDB(String name, String domainName, int resourceType, Long customerId, String uniqueValue) {
        Object id = HostDB.value("SELECT RESOURCE_ID FROM Resource WHERE LOWER(NAME) = LOWER(?) AND LOWER(DOMAIN_NETBIOS_NAME) = LOWER(?) "
                + "AND RESOURCE_TYPE = ? AND CUSTOMER_ID = ?", name, domainName, resourceType, customerId);
        return id == null ? null : ((Number) id).longValue();
    }
}
