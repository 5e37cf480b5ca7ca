// Stand-in for the host's dynamic custom groups: a dynamic group's members come from an SQL query. They
// are the group customer's managed computers matching any one of the group's CustomGroupCriteria rows
// (each pattern of a row that is not null must match, SQL LIKE, case-insensitive: DOMAIN_PATTERN on
// Resource.DOMAIN_NETBIOS_NAME, NAME_PATTERN on Resource.NAME).
package com.adventnet.sym.server.admin;

public class CustomGroupingHandler {
    /** The SQL that lists the dynamic group's computers (Resource, ManagedComputer, Computer, AgentContact). */
    public String getDCGSQLQuery(Long customGroupId) {
        long group = customGroupId;
        return "SELECT Resource.RESOURCE_ID FROM Resource INNER JOIN ManagedComputer ON Resource.RESOURCE_ID = ManagedComputer.RESOURCE_ID "
                + "INNER JOIN Computer ON Resource.RESOURCE_ID = Computer.RESOURCE_ID LEFT JOIN AgentContact ON Resource.RESOURCE_ID = AgentContact.RESOURCE_ID "
                + "WHERE ( Resource.RESOURCE_TYPE = 1 AND Resource.CUSTOMER_ID IN (SELECT g.CUSTOMER_ID FROM Resource g WHERE g.RESOURCE_ID = " + group + ") "
                + "AND EXISTS (SELECT 1 FROM CustomGroupCriteria k WHERE k.GROUP_RESOURCE_ID = " + group
                + " AND (k.DOMAIN_PATTERN IS NULL OR Resource.DOMAIN_NETBIOS_NAME ILIKE k.DOMAIN_PATTERN)"
                + " AND (k.NAME_PATTERN IS NULL OR Resource.NAME ILIKE k.NAME_PATTERN)) ) GROUP BY Resource.RESOURCE_ID";
    }
}
