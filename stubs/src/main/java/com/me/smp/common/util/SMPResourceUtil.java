// Stand-in for the host's resource helpers of the endpoint-security add-ons: the computers of custom
// groups. A static group's computers are its CustomGroupMemberRel members (a member that is itself a
// custom group brings its own); a dynamic group's (GROUP_CATEGORY 2) are the customer's managed
// computers matching any one of its CustomGroupCriteria rows (host-schema.sql, part "policy": each
// pattern that is not null must match, SQL LIKE, case-insensitive; DOMAIN_PATTERN on
// Resource.DOMAIN_NETBIOS_NAME, NAME_PATTERN on Resource.NAME).
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SMPResourceUtil {
    private static final String GROUP_COMPUTERS = "SELECT m.MEMBER_RESOURCE_ID FROM CustomGroupMemberRel m JOIN Resource r ON r.RESOURCE_ID = m.MEMBER_RESOURCE_ID"
            + " WHERE m.GROUP_RESOURCE_ID = ? AND r.RESOURCE_TYPE = 1"
            + " UNION SELECT r.RESOURCE_ID FROM CustomGroupCriteria k JOIN Resource g ON g.RESOURCE_ID = k.GROUP_RESOURCE_ID"
            + " JOIN Resource r ON r.CUSTOMER_ID = g.CUSTOMER_ID AND r.RESOURCE_TYPE = 1 JOIN ManagedComputer mc ON mc.RESOURCE_ID = r.RESOURCE_ID"
            + " WHERE k.GROUP_RESOURCE_ID = ? AND (k.DOMAIN_PATTERN IS NULL OR r.DOMAIN_NETBIOS_NAME ILIKE k.DOMAIN_PATTERN)"
            + " AND (k.NAME_PATTERN IS NULL OR r.NAME ILIKE k.NAME_PATTERN)";

    /** The computers of the custom groups and of the groups nested in them, in id order. */
    public static List<Long> getGroupComputers(List<Long> groupIds) {
        Set<Long> computers = new LinkedHashSet<>();
        for (Long group : CustomGroupUtil.getAllMappedCGIds(groupIds == null ? Collections.emptyList() : groupIds)) {
            for (Object id : HostDB.column(GROUP_COMPUTERS, group, group)) {
                computers.add(((Number) id).longValue());
            }
        }
        List<Long> sorted = new ArrayList<>(computers);
        Collections.sort(sorted);
        return sorted;
    }

    /** The resource type of the custom groups (Resource.RESOURCE_TYPE, 101: computer groups); throws when there is none or they differ. */
    public int getTargetResourceType(List<Long> groupIds) throws DCAPIException {
        List<Object> types = groupIds == null || groupIds.isEmpty() ? List.of() : HostDB.column("SELECT DISTINCT RESOURCE_TYPE FROM Resource WHERE RESOURCE_ID IN ("
                + String.join(", ", Collections.nCopies(groupIds.size(), "?")) + ")", groupIds.toArray());
        if (types.size() != 1) {
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "The custom groups are not of one resource type");
        }
        return ((Number) types.get(0)).intValue();
    }

    /** The managed computers of the customer's dynamic custom group (Resource, ManagedComputer, Computer), the name containing the search text when one is given. */
    public SelectQuery getDynamicCGQuery(Long groupId, String searchText, Long customerId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), getGroupComputers(List.of(groupId)).toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        if (searchText != null && !searchText.isBlank()) {
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchText.trim(), QueryConstants.CONTAINS));
        }
        query.setCriteria(criteria);
        return query;
    }

    /** The same, restricted to the computers of the given branch offices (BranchMemberResourceRel) when any are given. */
    public SelectQuery getDynamicCustomGroupQuery(Long groupId, String searchText, Long customerId, List<Long> officeIds) {
        SelectQuery query = getDynamicCGQuery(groupId, searchText, customerId);
        if (officeIds != null && !officeIds.isEmpty()) {
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), officeIds.toArray(), QueryConstants.IN)));
        }
        return query;
    }
}
