// Stand-in for the host's built-in custom groups: the customer's "all managed computers" group is the
// custom group of category 10 of that group type.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.util.HostDB;

public class SoMCustomGroupingHandler {
    /** The resource id of the customer's "all managed computers" group (category 10) of that type, or null. */
    public static Long getAllManagedGroupResourceId(Long customerId, int groupType) {
        Object id = HostDB.value("SELECT MIN(g.RESOURCE_ID) FROM CustomGroup g JOIN Resource r ON r.RESOURCE_ID = g.RESOURCE_ID "
                + "WHERE r.CUSTOMER_ID = ? AND g.GROUP_CATEGORY = 10 AND g.GROUP_TYPE = ?", customerId, groupType);
        return id == null ? null : ((Number) id).longValue();
    }
}
