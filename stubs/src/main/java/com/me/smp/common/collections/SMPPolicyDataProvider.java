// Stand-in for the host's policy data provider: endpoint-security policies (Policy, PolicyToCustomerRel)
// and their deployment to custom groups as collections: Collection -> CfgDataToCollection -> ConfigData
// -> CFGDataToPolicy -> Policy, and Collection -> FilterToCollection -> FilterToCustomGroupRel ->
// CustomGroup, with the collection's configuration in CollectionMetaData (host-schema.sql, part
// "policy"). Policy status: 0 draft, 1 waiting for approval, 2 published, 5 declined. A trashed
// policy keeps its rows with IS_DELETED true. Plain SQL with parameters (HostDB).
package com.me.smp.common.collections;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import com.me.smp.common.util.SMPResourceUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SMPPolicyDataProvider implements ISMPPolicyDataProvider {
    /** A live collection (alias c) with the policies it carries (alias p). */
    private static final String COLLECTION_POLICIES = " FROM Collection c JOIN CfgDataToCollection cc ON cc.COLLECTION_ID = c.COLLECTION_ID"
            + " JOIN CFGDataToPolicy cp ON cp.CONFIG_DATA_ID = cc.CONFIG_DATA_ID JOIN Policy p ON p.POLICY_ID = cp.POLICY_ID";
    /** A collection (alias c) with the custom groups it is deployed to (alias fg). */
    private static final String COLLECTION_GROUPS = " FROM Collection c JOIN FilterToCollection fc ON fc.COLLECTION_ID = c.COLLECTION_ID"
            + " JOIN FilterToCustomGroupRel fg ON fg.FILTER_ID = fc.FILTER_ID";
    /** A collection (alias c) with its custom groups (alias fg) and policies (alias p). */
    private static final String COLLECTION_GROUP_POLICIES = COLLECTION_GROUPS + " JOIN CfgDataToCollection cc ON cc.COLLECTION_ID = c.COLLECTION_ID"
            + " JOIN CFGDataToPolicy cp ON cp.CONFIG_DATA_ID = cc.CONFIG_DATA_ID JOIN Policy p ON p.POLICY_ID = cp.POLICY_ID";
    private static final String CUSTOMER_POLICY = " AND EXISTS (SELECT 1 FROM PolicyToCustomerRel pc WHERE pc.POLICY_ID = p.POLICY_ID AND pc.CUSTOMER_ID = ?)";

    /** The customer's live policies of the type with that status (null: published ones, as the deployment picker lists), by name and paged (limit 0: all); each with policyID, policyName and status (true when published). */
    @Override
    public List<Properties> getAllPolicies(Integer status, String policyType, Long customerID, String searchString, int start, int limit) {
        List<Object> args = new ArrayList<>(List.of(policyType, status == null ? 2 : status, customerID));
        String sql = "SELECT p.POLICY_ID, p.POLICY_NAME, p.STATUS FROM Policy p WHERE p.POLICY_TYPE = ? AND p.IS_DELETED = FALSE AND p.STATUS = ?" + CUSTOMER_POLICY;
        if (searchString != null && !searchString.isBlank()) {
            sql += " AND p.POLICY_NAME ILIKE ?";
            args.add("%" + searchString.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
        }
        sql += " ORDER BY LOWER(p.POLICY_NAME), p.POLICY_ID OFFSET ?" + (limit > 0 ? " LIMIT ?" : "");
        args.add(Math.max(start, 0));
        if (limit > 0) {
            args.add(limit);
        }
        List<Properties> policies = new ArrayList<>();
        for (Map<String, Object> row : HostDB.query(sql, args.toArray())) {
            Properties policy = new Properties();
            policy.put("policyID", toLong(row.get("policy_id")));
            policy.put("policyName", row.get("policy_name"));
            policy.put("status", ((Number) row.get("status")).intValue() == 2);
            policies.add(policy);
        }
        return policies;
    }

    /** The name of the user (AAAUser.FIRST_NAME). */
    @Override
    public String getAppUserName(Long userID) {
        return (String) HostDB.value("SELECT FIRST_NAME FROM AAAUser WHERE USER_ID = ?", userID);
    }

    /** The live collection carrying a policy of that type deployed to the custom group, or null. */
    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, String policyType) {
        return toLong(HostDB.value("SELECT MIN(c.COLLECTION_ID)" + COLLECTION_GROUP_POLICIES + " WHERE fg.GROUP_RESOURCE_ID = ? AND c.IS_DELETED = FALSE AND p.POLICY_TYPE = ?",
                groupID, policyType));
    }

    /** The same, for a collection of the customer. */
    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, Long customerID, String policyType) {
        Long collectionID = getCollectionIDAssociatedToGroup(groupID, policyType);
        return collectionID != null && customerID.equals(getCustomerIDFromCollection(collectionID)) ? collectionID : null;
    }

    /** Adds the computers of the groups (their members, nested groups' and dynamic groups' included) to the map, keyed by their domain. */
    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(Long customerID, List<Long> resourceIds, HashMap<String, List<Long>> domainResourceMap) {
        HashMap<String, List<Long>> map = domainResourceMap == null ? new HashMap<>() : domainResourceMap;
        for (Long computer : SMPResourceUtil.getGroupComputers(resourceIds)) {
            List<Map<String, Object>> rows = HostDB.query("SELECT DOMAIN_NETBIOS_NAME FROM Resource WHERE RESOURCE_ID = ? AND (CAST(? AS BIGINT) IS NULL OR CUSTOMER_ID = ?)",
                    computer, customerID, customerID);
            if (!rows.isEmpty()) {
                List<Long> computers = map.computeIfAbsent((String) rows.get(0).get("domain_netbios_name"), k -> new ArrayList<>());
                if (!computers.contains(computer)) {
                    computers.add(computer);
                }
            }
        }
        return map;
    }

    /** The groups' computers keyed by their domain. */
    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> resourceIds) {
        return getDomainNameResourceMap(null, resourceIds == null ? Collections.emptyList() : resourceIds, new HashMap<>());
    }

    /** The customer's published live policies of the type with their meta file (Policy rows). */
    @Override
    public DataObject getPolicyMetaData(String policyType, Long customerID) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
        query.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        for (String column : new String[]{"POLICY_ID", "POLICY_NAME", "POLICY_VERSION", "POLICY_META_FILE", "MODIFIED_TIME"}) {
            query.addSelectColumn(Column.getColumn("Policy", column));
        }
        query.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)));
        try {
            return DataAccess.get(query);
        } catch (DataAccessException e) {
            throw new IllegalStateException("Policy meta data unreadable", e);
        }
    }

    /** Takes the customer's trashed policies among those given out of trash; true when one was. */
    @Override
    public boolean restorePolicy(List<Long> policyIDs, Long customerID) {
        return HostDB.update("UPDATE Policy p SET IS_DELETED = FALSE, MODIFIED_TIME = ? WHERE p.IS_DELETED = TRUE AND p.POLICY_ID IN " + in(policyIDs) + CUSTOMER_POLICY,
                args(System.currentTimeMillis(), policyIDs, customerID)) > 0;
    }

    /** Policy joined through its configuration data and collection to the custom groups it is deployed to (FilterToCustomGroupRel). */
    @Override
    public SelectQuery getPolicyCustomGroupAssociationQuery() {
        return getPolicyCustomGroupAssociationQuery(new SelectQueryImpl(Table.getTable("Policy")));
    }

    /** Declines a policy waiting for approval (status 1 to 5); false when the customer has no such policy. */
    @Override
    public Boolean declinePolicy(Long policyID, Long userID, Long customerID) {
        return HostDB.update("UPDATE Policy p SET STATUS = 5, MODIFIED_BY = ?, MODIFIED_TIME = ? WHERE p.POLICY_ID = ? AND p.STATUS = 1 AND p.IS_DELETED = FALSE" + CUSTOMER_POLICY,
                userID, System.currentTimeMillis(), policyID, customerID) > 0;
    }

    /** Removes the collection's configuration-to-policy rows. */
    @Override
    public void deleteConfigIDToPolicyMapping(Long collectionID) {
        HostDB.update("DELETE FROM CFGDataToPolicy WHERE CONFIG_DATA_ID IN (SELECT CONFIG_DATA_ID FROM CfgDataToCollection WHERE COLLECTION_ID = ?)", collectionID);
    }

    /** Deletes the customer's trashed policies among those given for good (their rows below go too); true when one was. */
    @Override
    public boolean deletePolicy(List<Long> policyIDs, Long customerID) {
        return HostDB.update("DELETE FROM Policy p WHERE p.IS_DELETED = TRUE AND p.POLICY_ID IN " + in(policyIDs) + CUSTOMER_POLICY, args(policyIDs, customerID)) > 0;
    }

    /** The live collections carrying any of the policies; with markDeletable, each tells whether it carries no other policy (so it goes with them), else each is false. */
    @Override
    public HashMap<Long, Boolean> getCollectionAssociatedToPolicy(List<Long> policyIDs, boolean markDeletable) {
        HashMap<Long, Boolean> collections = new LinkedHashMap<>();
        if (policyIDs == null || policyIDs.isEmpty()) {
            return collections;
        }
        for (Map<String, Object> row : HostDB.query("SELECT c.COLLECTION_ID, NOT EXISTS (SELECT 1 FROM CfgDataToCollection cc2 JOIN CFGDataToPolicy cp2 ON cp2.CONFIG_DATA_ID = cc2.CONFIG_DATA_ID"
                + " WHERE cc2.COLLECTION_ID = c.COLLECTION_ID AND cp2.POLICY_ID NOT IN " + in(policyIDs) + ") AS ONLY_THESE" + COLLECTION_POLICIES
                + " WHERE c.IS_DELETED = FALSE AND p.POLICY_ID IN " + in(policyIDs) + " GROUP BY c.COLLECTION_ID ORDER BY c.COLLECTION_ID", args(policyIDs, policyIDs))) {
            collections.put(toLong(row.get("collection_id")), markDeletable && (Boolean) row.get("only_these"));
        }
        return collections;
    }

    /** The customer's live collections of the type deployed to dynamic groups (COLLECTION_ID, GROUP_RESOURCE_ID). */
    @Override
    public List<HashMap<String, Object>> getCollectionIDsForDynamicCGs(Long customerID, String policyType) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : HostDB.query("SELECT DISTINCT c.COLLECTION_ID, fg.GROUP_RESOURCE_ID" + COLLECTION_GROUP_POLICIES
                + " JOIN CustomGroup g ON g.RESOURCE_ID = fg.GROUP_RESOURCE_ID JOIN CollnToCustomerRel cu ON cu.COLLECTION_ID = c.COLLECTION_ID WHERE g.GROUP_CATEGORY = 2 AND c.IS_DELETED = FALSE AND cu.CUSTOMER_ID = ? AND p.POLICY_TYPE = ?"
                + " ORDER BY c.COLLECTION_ID", customerID, policyType)) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("COLLECTION_ID", toLong(row.get("collection_id")));
            entry.put("GROUP_RESOURCE_ID", toLong(row.get("group_resource_id")));
            list.add(entry);
        }
        return list;
    }

    /** The collection's meta data: targetType, applyType, platFormID and configID; null when it has none. */
    @Override
    public HashMap<String, Object> getCollectionMetaData(Long collectionID) {
        List<Map<String, Object>> rows = HostDB.query("SELECT m.TARGET_TYPE, m.APPLY_TYPE, c.PLATFORM_ID, m.CONFIG_ID FROM Collection c"
                + " JOIN CollectionMetaData m ON m.COLLECTION_ID = c.COLLECTION_ID WHERE c.COLLECTION_ID = ?", collectionID);
        if (rows.isEmpty()) {
            return null;
        }
        HashMap<String, Object> meta = new HashMap<>();
        meta.put("targetType", rows.get(0).get("target_type"));
        meta.put("applyType", rows.get(0).get("apply_type"));
        meta.put("platFormID", rows.get(0).get("platform_id"));
        meta.put("configID", rows.get(0).get("config_id"));
        return meta;
    }

    /** The customer's live collections of the config (target and apply type, platform) deployed to groups holding computers of the domain: their Collection, CollectionMetaData, CfgDataToCollection and CFGDataToPolicy rows. */
    @Override
    public DataObject getCollectionMetaData(Long customerID, String domainName, Integer targetType, Integer applyType, Integer platformID, Integer configID) {
        List<Object> collectionIds = new ArrayList<>();
        for (Map<String, Object> row : HostDB.query("SELECT c.COLLECTION_ID, fg.GROUP_RESOURCE_ID" + COLLECTION_GROUPS
                + " JOIN CollectionMetaData m ON m.COLLECTION_ID = c.COLLECTION_ID JOIN CollnToCustomerRel cu ON cu.COLLECTION_ID = c.COLLECTION_ID"
                + " WHERE c.IS_DELETED = FALSE AND cu.CUSTOMER_ID = ? AND m.TARGET_TYPE = ? AND m.APPLY_TYPE = ? AND c.PLATFORM_ID = ? AND m.CONFIG_ID = ?",
                customerID, targetType, applyType, platformID, configID)) {
            List<Long> computers = SMPResourceUtil.getGroupComputers(List.of(toLong(row.get("group_resource_id"))));
            if (!computers.isEmpty() && !collectionIds.contains(row.get("collection_id"))
                    && HostDB.value("SELECT 1 FROM Resource WHERE DOMAIN_NETBIOS_NAME = ? AND RESOURCE_ID IN " + in(computers), args(domainName, computers)) != null) {
                collectionIds.add(row.get("collection_id"));
            }
        }
        if (collectionIds.isEmpty()) {
            return DataAccess.constructDataObject();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addJoin(new Join("Collection", "CollectionMetaData", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        for (String table : new String[]{"Collection", "CollectionMetaData", "CfgDataToCollection", "CFGDataToPolicy"}) {
            query.addSelectColumn(Column.getColumn(table, "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN));
        try {
            return DataAccess.get(query);
        } catch (DataAccessException e) {
            throw new IllegalStateException("Collection meta data unreadable", e);
        }
    }

    /** The custom groups the policy's live collections are deployed to. */
    @Override
    public List<Long> getCustomGroupIDAssociatedToPolicy(Long policyID, String policyType) {
        List<Long> groups = new ArrayList<>();
        for (Object id : HostDB.column("SELECT DISTINCT fg.GROUP_RESOURCE_ID" + COLLECTION_GROUP_POLICIES + " WHERE p.POLICY_ID = ? AND p.POLICY_TYPE = ? AND c.IS_DELETED = FALSE ORDER BY fg.GROUP_RESOURCE_ID", policyID, policyType)) {
            groups.add(toLong(id));
        }
        return groups;
    }

    /** The collection's customer. */
    @Override
    public Long getCustomerIDFromCollection(Long collectionID) {
        return toLong(HostDB.value("SELECT CUSTOMER_ID FROM CollnToCustomerRel WHERE COLLECTION_ID = ?", collectionID));
    }

    /** The custom group each collection of the config is deployed to. */
    @Override
    public HashMap<Long, CustomGroupBean> getGroupDetailsAssociatedToCollection(List<Long> collectionIDs, int configID) {
        HashMap<Long, CustomGroupBean> groups = new LinkedHashMap<>();
        if (collectionIDs == null || collectionIDs.isEmpty()) {
            return groups;
        }
        for (Map<String, Object> row : HostDB.query("SELECT c.COLLECTION_ID, g.RESOURCE_ID, r.NAME, g.GROUP_CATEGORY" + COLLECTION_GROUPS
                + " JOIN CollectionMetaData m ON m.COLLECTION_ID = c.COLLECTION_ID JOIN CustomGroup g ON g.RESOURCE_ID = fg.GROUP_RESOURCE_ID"
                + " JOIN Resource r ON r.RESOURCE_ID = g.RESOURCE_ID WHERE m.CONFIG_ID = ? AND c.COLLECTION_ID IN " + in(collectionIDs)
                + " ORDER BY c.COLLECTION_ID", args(configID, collectionIDs))) {
            CustomGroupBean group = new CustomGroupBean();
            group.setResourceID(toLong(row.get("resource_id")));
            group.setName((String) row.get("name"));
            group.setCgCategory(((Number) row.get("group_category")).intValue());
            groups.put(toLong(row.get("collection_id")), group);
        }
        return groups;
    }

    /** The custom groups the collection is deployed to. */
    @Override
    public List<Long> getGroupIDAssociatedToCollection(Long collectionID) {
        List<Long> groups = new ArrayList<>();
        for (Object id : HostDB.column("SELECT fg.GROUP_RESOURCE_ID" + COLLECTION_GROUPS + " WHERE c.COLLECTION_ID = ? ORDER BY fg.GROUP_RESOURCE_ID", collectionID)) {
            groups.add(toLong(id));
        }
        return groups;
    }

    /** The policy's customer. */
    @Override
    public Long getPolicyCustomerId(Long policyID) {
        return toLong(HostDB.value("SELECT CUSTOMER_ID FROM PolicyToCustomerRel WHERE POLICY_ID = ?", policyID));
    }

    /** The policy's name. */
    @Override
    public String getPolicyName(Long policyID) {
        return (String) HostDB.value("SELECT POLICY_NAME FROM Policy WHERE POLICY_ID = ?", policyID);
    }

    /** The policies' names in id order, each followed by a comma. */
    @Override
    public StringBuilder getPolicyNames(List<Long> policyIDs) {
        StringBuilder names = new StringBuilder();
        if (policyIDs != null && !policyIDs.isEmpty()) {
            for (Object name : HostDB.column("SELECT POLICY_NAME FROM Policy WHERE POLICY_ID IN " + in(policyIDs) + " ORDER BY POLICY_ID", policyIDs.toArray())) {
                names.append(name).append(',');
            }
        }
        return names;
    }

    /** Whether every policy given exists with that type and trash state (and is the customer's, when one is given). */
    @Override
    public boolean isPolicyAvailable(List<Long> policyIDs, String policyType, boolean isDeleted, Long customerID) {
        if (policyIDs == null || policyIDs.isEmpty()) {
            return false;
        }
        long found = toLong(HostDB.value("SELECT COUNT(*) FROM Policy p WHERE p.POLICY_TYPE = ? AND p.IS_DELETED = ? AND p.POLICY_ID IN " + in(policyIDs)
                + (customerID == null ? "" : CUSTOMER_POLICY), args(policyType, isDeleted, policyIDs, customerID == null ? List.of() : List.of(customerID))));
        return found == policyIDs.stream().distinct().count();
    }

    /** Whether the live policy of that type is published. */
    @Override
    public boolean isPolicyPublished(Long policyID, String policyType) {
        return HostDB.value("SELECT 1 FROM Policy WHERE POLICY_ID = ? AND POLICY_TYPE = ? AND STATUS = 2 AND IS_DELETED = FALSE", policyID, policyType) != null;
    }

    /** Whether the customer's live policy of that type is published. */
    @Override
    public boolean isPolicyPublished(Long policyID, String policyType, Long customerID) {
        return HostDB.value("SELECT 1 FROM Policy p WHERE p.POLICY_ID = ? AND p.POLICY_TYPE = ? AND p.STATUS = 2 AND p.IS_DELETED = FALSE" + CUSTOMER_POLICY,
                policyID, policyType, customerID) != null;
    }

    /** One column of the policy's Policy row (the customer's, when one is given), or null. */
    @Override
    public Object policyDetails(Long policyID, Long customerID, String columnName, String policyType) {
        if (!columnName.matches("[A-Za-z_]+")) {
            throw new IllegalArgumentException("Not a column: " + columnName);
        }
        return HostDB.value("SELECT p." + columnName + " FROM Policy p WHERE p.POLICY_ID = ? AND p.POLICY_TYPE = ?"
                + (customerID == null ? "" : CUSTOMER_POLICY), args(policyID, policyType, customerID == null ? List.of() : List.of(customerID)));
    }

    /** Publishes the customer's live policy (status 2) as the user; false when there is no such policy. */
    @Override
    public boolean publishPolicy(Long policyID, Long userID, Long customerID) {
        return HostDB.update("UPDATE Policy p SET STATUS = 2, MODIFIED_BY = ?, MODIFIED_TIME = ? WHERE p.POLICY_ID = ? AND p.IS_DELETED = FALSE" + CUSTOMER_POLICY,
                userID, System.currentTimeMillis(), policyID, customerID) > 0;
    }

    /** Records the path of the policy's meta file. */
    @Override
    public void setMetaFileForPolicy(Long policyID, String metaFilePath) {
        HostDB.update("UPDATE Policy SET POLICY_META_FILE = ? WHERE POLICY_ID = ?", metaFilePath, policyID);
    }

    /** Moves the live policies to trash; true when one moved. */
    @Override
    public boolean trashPolicy(List<Long> policyIDs) {
        return HostDB.update("UPDATE Policy SET IS_DELETED = TRUE, MODIFIED_TIME = ? WHERE IS_DELETED = FALSE AND POLICY_ID IN " + in(policyIDs),
                args(System.currentTimeMillis(), policyIDs)) > 0;
    }

    /** The policies of the request's customer among those given. */
    @Override
    public List<Long> validatePoliciesPerCustomer(List<Long> policyIDs) {
        List<Long> valid = new ArrayList<>();
        if (policyIDs != null && !policyIDs.isEmpty()) {
            for (Object id : HostDB.column("SELECT POLICY_ID FROM PolicyToCustomerRel WHERE CUSTOMER_ID = ? AND POLICY_ID IN " + in(policyIDs) + " ORDER BY POLICY_ID",
                    args(CustomerInfoUtil.getInstance().getCustomerId(), policyIDs))) {
                valid.add(toLong(id));
            }
        }
        return valid;
    }

    /** Whether the computer is managed by the endpoint-security add-ons (a SecurityManagedResource row). */
    public boolean isSecurityManagedResource(Long resourceId) {
        return HostDB.value("SELECT 1 FROM SecurityManagedResource WHERE RESOURCE_ID = ?", resourceId) != null;
    }

    /** Adds to the query (which has Policy) the joins from Policy through its configuration data and collection to the custom groups (FilterToCustomGroupRel). */
    public static SelectQuery getPolicyCustomGroupAssociationQuery(SelectQuery selectQuery) {
        String[][] path = {{"Policy", "CFGDataToPolicy", "POLICY_ID"}, {"CFGDataToPolicy", "CfgDataToCollection", "CONFIG_DATA_ID"},
            {"CfgDataToCollection", "Collection", "COLLECTION_ID"}, {"Collection", "FilterToCollection", "COLLECTION_ID"},
            {"FilterToCollection", "FilterToCustomGroupRel", "FILTER_ID"}};
        for (String[] step : path) {
            selectQuery.addJoin(new Join(step[0], step[1], new String[]{step[2]}, new String[]{step[2]}, Join.INNER_JOIN));
        }
        return selectQuery;
    }

    /** "(?, ?, ...)" for the values. */
    private static String in(Collection<?> values) {
        return values.isEmpty() ? "(NULL)" : "(" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }

    /** The parameters in order, each collection's values in its place. */
    private static Object[] args(Object... parts) {
        List<Object> all = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof Collection) {
                all.addAll((Collection<?>) part);
            } else {
                all.add(part);
            }
        }
        return all.toArray();
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }
}
