// Stand-in for the host's interface of its policy data provider (see SMPPolicyDataProvider).
package com.me.smp.common.collections;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public interface ISMPPolicyDataProvider {

    List<Properties> getAllPolicies(Integer status, String policyType, Long customerID, String searchString, int start, int limit);

    String getAppUserName(Long userID);

    Long getCollectionIDAssociatedToGroup(Long groupID, String policyType);

    Long getCollectionIDAssociatedToGroup(Long groupID, Long customerID, String policyType);

    HashMap<String, List<Long>> getDomainNameResourceMap(Long customerID, List<Long> resourceIds, HashMap<String, List<Long>> domainResourceMap);

    HashMap<String, List<Long>> getDomainNameResourceMap(List<Long> resourceIds);

    DataObject getPolicyMetaData(String policyType, Long customerID);

    boolean restorePolicy(List<Long> policyIDs, Long customerID);

    SelectQuery getPolicyCustomGroupAssociationQuery();

    Boolean declinePolicy(Long policyID, Long userID, Long customerID);

    void deleteConfigIDToPolicyMapping(Long collectionID);

    boolean deletePolicy(List<Long> policyIDs, Long customerID);

    HashMap<Long, Boolean> getCollectionAssociatedToPolicy(List<Long> policyIDs, boolean markDeletable);

    List<HashMap<String, Object>> getCollectionIDsForDynamicCGs(Long customerID, String policyType);

    HashMap<String, Object> getCollectionMetaData(Long collectionID);

    DataObject getCollectionMetaData(Long customerID, String domainName, Integer targetType, Integer applyType, Integer platformID, Integer configID);

    List<Long> getCustomGroupIDAssociatedToPolicy(Long policyID, String policyType);

    Long getCustomerIDFromCollection(Long collectionID);

    HashMap<Long, CustomGroupBean> getGroupDetailsAssociatedToCollection(List<Long> collectionIDs, int configID);

    List<Long> getGroupIDAssociatedToCollection(Long collectionID);

    Long getPolicyCustomerId(Long policyID);

    String getPolicyName(Long policyID);

    StringBuilder getPolicyNames(List<Long> policyIDs);

    boolean isPolicyAvailable(List<Long> policyIDs, String policyType, boolean isDeleted, Long customerID);

    boolean isPolicyPublished(Long policyID, String policyType);

    boolean isPolicyPublished(Long policyID, String policyType, Long customerID);

    Object policyDetails(Long policyID, Long customerID, String columnName, String policyType);

    boolean publishPolicy(Long policyID, Long userID, Long customerID);

    void setMetaFileForPolicy(Long policyID, String metaFilePath);

    boolean trashPolicy(List<Long> policyIDs);

    List<Long> validatePoliciesPerCustomer(List<Long> policyIDs);
}
