// Stand-in for the host's managed-computer lookups.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.util.HostDB;

public class SoMCoreUtil {
    private static final SoMCoreUtil INSTANCE = new SoMCoreUtil();

    public static SoMCoreUtil getInstance() {
        return INSTANCE;
    }

    /** The resource id of the customer's managed computer of that name and domain, or 0. */
    public Long getManagedCompResourceId(Computer computer) {
        Object id = HostDB.value("SELECT r.RESOURCE_ID FROM Resource r JOIN ManagedComputer m ON m.RESOURCE_ID = r.RESOURCE_ID "
                + "WHERE LOWER(r.NAME) = LOWER(?) AND LOWER(r.DOMAIN_NETBIOS_NAME) = LOWER(?) AND r.CUSTOMER_ID = ? AND r.RESOURCE_TYPE = 1",
                computer.computerName, computer.domainName, computer.customerId);
        return id == null ? 0L : ((Number) id).longValue();
    }

    /** The computers the host manages: ManagedComputer rows with status 61 (managed). */
    public Criteria getScopeCriteria() {
        return new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0);
    }
}
