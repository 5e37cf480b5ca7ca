// Stand-in for the host's policy data provider: endpoint-security policies (Policy, PolicyToCustomerRel)
// and their deployment to custom groups as collections (CFGDataToPolicy, CfgDataToCollection, Collection,
// FilterToCollection, FilterToCustomGroupRel, CustomGroup).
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
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class SMPPolicyDataProvider implements ISMPPolicyDataProvider {

    /** The customer's live policies of the type, filtered by name and paged (limit 0: all); each with policyID, policyName and status (true when published). */
    @Override
    public List<Properties> getAllPolicies(Integer status, String policyType, Long customerID, String searchString, int start, int limit) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The name of the user (AAAUser.FIRST_NAME). */
    @Override
    public String getAppUserName(Long userID) {
        return (String) HostDB.value("SELECT FIRST_NAME FROM AAAUser WHERE USER_ID = ?", userID);
    }

    /** The live collection of that policy type deployed to the custom group, or null. */
    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The same, for a customer. */
    @Override
    public Long getCollectionIDAssociatedToGroup(Long groupID, Long customerID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Adds the groups' computers to the map, keyed by their domain. */
    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(Long customerID, List<Long> resourceIds, HashMap<String, List<Long>> domainResourceMap) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The groups' computers keyed by their domain. */
    @Override
    public HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> resourceIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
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

    /** Takes the policies out of trash. */
    @Override
    public boolean restorePolicy(List<Long> policyIDs, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Policy joined through its configuration and collection to the custom groups it is deployed to. */
    @Override
    public SelectQuery getPolicyCustomGroupAssociationQuery() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Marks a policy waiting for approval as declined (status 5). */
    @Override
    public Boolean declinePolicy(Long policyID, Long userID, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Removes the collection's configuration-to-policy rows. */
    @Override
    public void deleteConfigIDToPolicyMapping(Long collectionID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Deletes trashed policies for good. */
    @Override
    public boolean deletePolicy(List<Long> policyIDs, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The live collections carrying the policies, each with whether its target is a dynamic group. */
    @Override
    public HashMap<Long, Boolean> getCollectionAssociatedToPolicy(List<Long> policyIDs, boolean isDynamic) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The customer's collections of the type deployed to dynamic groups (COLLECTION_ID, GROUP_RESOURCE_ID). */
    @Override
    public List<HashMap<String, Object>> getCollectionIDsForDynamicCGs(Long customerID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The collection's meta data: its target type, apply type, platform and config id. */
    @Override
    public HashMap<String, Object> getCollectionMetaData(Long collectionID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The meta data of the customer's collections of the config whose targets include the domain's computers. */
    @Override
    public DataObject getCollectionMetaData(Long customerID, String domainName, Integer targetType, Integer applyType, Integer platformID, Integer configID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The custom groups the policy is deployed to. */
    @Override
    public List<Long> getCustomGroupIDAssociatedToPolicy(Long policyID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The collection's customer. */
    @Override
    public Long getCustomerIDFromCollection(Long collectionID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The custom group each collection is deployed to. */
    @Override
    public HashMap<Long, CustomGroupBean> getGroupDetailsAssociatedToCollection(List<Long> collectionIDs, int configID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The custom groups the collection is deployed to. */
    @Override
    public List<Long> getGroupIDAssociatedToCollection(Long collectionID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The policy's customer. */
    @Override
    public Long getPolicyCustomerId(Long policyID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The policy's name. */
    @Override
    public String getPolicyName(Long policyID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The policies' names, each followed by a comma. */
    @Override
    public StringBuilder getPolicyNames(List<Long> policyIDs) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Whether every policy exists with that type and trash state. */
    @Override
    public boolean isPolicyAvailable(List<Long> policyIDs, String policyType, boolean isDeleted, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Whether the policy is published. */
    @Override
    public boolean isPolicyPublished(Long policyID, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Whether the customer's policy is published. */
    @Override
    public boolean isPolicyPublished(Long policyID, String policyType, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** One column of the policy's Policy row. */
    @Override
    public Object policyDetails(Long policyID, Long customerID, String columnName, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Publishes the policy (status 2). */
    @Override
    public boolean publishPolicy(Long policyID, Long userID, Long customerID) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Records the path of the policy's meta file. */
    @Override
    public void setMetaFileForPolicy(Long policyID, String metaFilePath) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Moves the policies to trash. */
    @Override
    public boolean trashPolicy(List<Long> policyIDs) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The policies of the signed-in customer among those given. */
    @Override
    public List<Long> validatePoliciesPerCustomer(List<Long> policyIDs) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Whether the computer is managed by the endpoint-security add-ons (a SecurityManagedResource row). */
    public boolean isSecurityManagedResource(Long resourceId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Adds to the query the joins from Policy through configuration and collection to the custom groups (FilterToCustomGroupRel). */
    public static SelectQuery getPolicyCustomGroupAssociationQuery(SelectQuery selectQuery) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
