// Stand-in for the host's dynamic custom groups: a dynamic group's members come from an SQL query built
// from the group's criteria (CustomGroupCriteria rows, all of which must hold: a column of Resource,
// ManagedComputer, Computer or AgentContact compared with a value; comparator 0 equal, 1 not equal,
// 12 contains), among the managed computers of the group's customer.
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.TableMetaData;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomGroupingHandler {
    private static final Set<String> TABLES = Set.of("resource", "managedcomputer", "computer", "agentcontact");

    /** The SQL that lists the dynamic group's computers (Resource, ManagedComputer, Computer, AgentContact). */
    public String getDCGSQLQuery(Long customGroupId) {
        Object customer = HostDB.value("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ? AND RESOURCE_TYPE = 101", customGroupId);
        StringBuilder where = new StringBuilder(customer == null ? "1 = 0" : "Resource.CUSTOMER_ID = " + ((Number) customer).longValue());
        List<Map<String, Object>> criteria = HostDB.query("SELECT TABLE_NAME, COLUMN_NAME, COMPARATOR, VALUE FROM CustomGroupCriteria "
                + "WHERE GROUP_RESOURCE_ID = ? ORDER BY CRITERIA_ID", customGroupId);
        for (Map<String, Object> criterion : criteria) {
            String table = String.valueOf(criterion.get("table_name"));
            String column = String.valueOf(criterion.get("column_name"));
            TableMetaData meta = TableMetaData.get(table);
            if (!TABLES.contains(table.toLowerCase()) || meta == null || !meta.hasColumn(column) || !column.matches("\\w+")) {
                throw new IllegalStateException("Dynamic group " + customGroupId + " has a criterion on an unknown column " + table + "." + column);
            }
            String value = String.valueOf(criterion.get("value")).replace("'", "''");
            int comparator = ((Number) criterion.get("comparator")).intValue();
            where.append(" AND ");
            switch (comparator) {
                case 0:
                case 1:
                    where.append("CAST(").append(table).append('.').append(column).append(" AS TEXT)").append(comparator == 0 ? " = '" : " <> '").append(value).append('\'');
                    break;
                case 12:
                    where.append("LOWER(CAST(").append(table).append('.').append(column).append(" AS TEXT)) LIKE '%")
                            .append(value.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")).append("%'");
                    break;
                default:
                    throw new IllegalStateException("Dynamic group " + customGroupId + " has an unknown comparator " + comparator);
            }
        }
        return "SELECT Resource.RESOURCE_ID FROM Resource INNER JOIN ManagedComputer ON Resource.RESOURCE_ID = ManagedComputer.RESOURCE_ID "
                + "INNER JOIN Computer ON Resource.RESOURCE_ID = Computer.RESOURCE_ID LEFT JOIN AgentContact ON Resource.RESOURCE_ID = AgentContact.RESOURCE_ID "
                + "WHERE ( ManagedComputer.MANAGED_STATUS = 61 AND " + where + " ) GROUP BY Resource.RESOURCE_ID";
    }
}
