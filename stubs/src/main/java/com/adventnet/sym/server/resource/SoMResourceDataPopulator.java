// Stand-in for the host's creation of Resource rows.
package com.adventnet.sym.server.resource;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.HostDB;

public class SoMResourceDataPopulator {
    /** The customer's resource of that name, domain and type, added when missing. */
    public static Row addOrUpdateResourceRow(String name, String domainName, int resourceType, Long customerId, String uniqueValue) {
        Long resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resourceType, customerId, uniqueValue);
        if (resourceId == null) {
            resourceId = ((Number) HostDB.value("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, ?, ?) RETURNING RESOURCE_ID",
                    name, domainName, resourceType, customerId)).longValue();
        }
        Row row = new Row("Resource");
        row.set("RESOURCE_ID", resourceId);
        row.set("NAME", name);
        row.set("DOMAIN_NETBIOS_NAME", domainName);
        row.set("RESOURCE_TYPE", resourceType);
        row.set("CUSTOMER_ID", customerId);
        return row;
    }
}
