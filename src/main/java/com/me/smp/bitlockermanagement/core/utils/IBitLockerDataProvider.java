package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyResourceBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyViewBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.core.MultivaluedHashMap;

/**
 * Data access contract for BitLocker policies, drives, key protectors, recovery keys and dashboard
 * counts.
 */
public interface IBitLockerDataProvider {
    /**
     * isModify lets one method serve both new and edited policies for the given
     * customer.
     */
    Long addBitlocker(Properties bitLockerPolicyBean, Boolean isModify, Long customerId, boolean isAdmin) throws DataAccessException, DCAPIException;
    Long updateBitLockerPolicySummary(Properties bitLockerPolicyBean) throws DataAccessException;
    DataObject getBitLockerPolicyDataFromDB(List<Long> policyIDs, Long customerID);
    Properties getBitlockerPolicy(Long policyId, Long customerId);
    DataObject getPolicyDeployData(Long collectionID, String policyType) ;
    DataObject getBLMPolicyDeployData(String policyType, Long groupID) ;
    HashMap<String, Long> getResourceDriveID(Long resourceId) throws QueryConstructionException, SQLException;
    /**
     * Overloaded: this one removes drive details by a single device ID, the next by a list of
     * drive IDs.
     */
    void deleteResourceDriveDetails(Long resourceId, String deviceID) throws Exception;
    void deleteResourceDriveDetails(Long resourceId, List removedDriveIDS) throws Exception;

    /**
     * Collects the recovery key audit data of the given drives of the resource.
     */
    Map auditRecoveryKey(Long resourceId, List deviceIDs) throws Exception;
    DataObject getBLStatusForDrive(Set<Long> driveIds) throws DataAccessException;
    void deleteExistingDriveKeyProtectorOptions(Long bldID) throws DataAccessException;
    /**
     * Looks up the drive's link to the key protector of type kptId.
     */
    Long getBitLockerDriveKeyProtectorID(Long bldId, Integer kptId) throws DataAccessException;
    List getAllBitLockerDriveKeyProtectorIDs(Long ResourceID, Integer protectorType) throws DataAccessException;    
    void deleteDrivePasswordDetails(Long DriveProtectorID) throws DataAccessException;
    void deleteBitLockerDriveKeyProtectorID(Long DriveProtectorID) throws DataAccessException;
    /**
     * Bulk form of the single-ID delete above.
     */
    void deleteBitLockerDriveKeyProtectorID(List removedIds) throws DataAccessException;
    Boolean validateRecoveryID(String RecoveryID) throws DataAccessException;    
    Boolean validateRecoveryData(String recoveryData, Long customerID) throws Exception;
    SelectQuery getRecoveryDetailsWithVolumeId(Long bldId, Long bld2KptID);
    DataObject getRecoveryDetails(Long bld2KptID, String kptId) throws DataAccessException;
    /**
     * Returns a query for the caller to run, not the results themselves.
     */
    SelectQuery getRecoveryDetail(Long resourceId, String kptId) throws Exception;
    /**
     * Builds queries for recovery-key and passphrase entries on the resource whose key protector
     * ids are not in kptIds.
     */
    SelectQuery getUnusedRecoveryDetails(List<String> kptIds, Long resourceId) throws Exception;
    SelectQuery getUnusedPassPraseDetails(List<String> kptIds, Long resourceId) throws Exception;
    HashMap<Integer, String> getBitlockerDrives() throws Exception;
    String getRecovery(Long recoveryKeyId) throws DataAccessException;
    SelectQuery getBitLockerSummary(Long resourceID) ;
    HashMap getEncryptionStatus( );
    HashMap getAuthenticationMethods();
    HashMap getEncryptionMethod();
    List getKeyProtectorIds(String kptId, Boolean isArchived) throws Exception;
    /**
     * Recovery key resources with their drives and keys, filtered by the given ids and names;
     * start and limit set the paging, includeAudit adds the archived keys.
     */
    List<BLMRecKeyResourceBean> getKeyProtectorIds(Long resourceId, String resourceName, Long bldId, String driveName, Long kptId, String key, Integer start, Integer limit, Boolean includeAudit) throws Exception;
    /**
     * Narrows the given query to managed systems of the customer; isView adds the columns a
     * view shows.
     */
    SelectQuery getManagedSystemQuery(SelectQuery selectQuery, Long customerId, boolean isView);
    Long getComputerForCountCard(Properties propCountCard, String cardType);
    ArrayList getBitLockerDriveAvailableKeyProtectorID(Long bldId) throws Exception;
    void setBitLockerChangeRecoveryKey(BLMRecoveryKeyViewBean changedRecoveryKey) throws Exception;
    DataObject getBitlockerChangeRecoveryKey(Long customerID) throws DataAccessException;
    String getDriveLetter(Long driveID) throws DataAccessException;
    boolean getTPMAvailable(Long resourceId) throws DataAccessException;
    
    /**
     * Counts the customer's active policies of one action, keyed by the tracking key.
     */
    HashMap<String, Integer>getPolicyCountByStatus(Long blmPolicyType,Long customerID,String meTrackKey);
    Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID);
    /**
     * Overload that limits the count to one PIN key protector type.
     */
    Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID, Long keyProtectorTypeId);
    
    Integer getVMMachineCount(Long customerId, boolean isEncrypt);
    Integer getWithOutTPMMachineCount(Long customerId) ;
    
	Long getAllComputerCount(Long customerID, Long techID);
	/**
	 * onlyBitLockerAvailable limits the count to computers where BitLocker is available.
	 */
	Long getAllComputerCount(Long customerID, Long techID, boolean onlyBitLockerAvailable);
	Long getComputerCountWithPolicy(Long customerID, Long techID);
    DataObject getBitLockerResourceDetails(Long resourceId, Long customerID) throws DataAccessException;
    Long getBitLockerUnAvailableComputerCount(Long customerId, Long techID);
    /**
     * isAvailable is the BitLocker availability a computer must have to match.
     */
    SelectQuery getBitLockerInstalledAndAvailableQuery(SelectQuery selectQuery, boolean isAvailable);
	Long getPrerequisitesFailedComputersCount(Long customerId, Long loginID, Integer prerequisiteStatus);
	Long getComputersAvailableForEncryptionCount(Long customerId, Long loginID);
	SelectQuery getPrerequisitesQuery();
	/**
	 * Adds customer and group scope criteria to the given query and returns it.
	 */
	SelectQuery setScopeCriteria(SelectQuery query,Long customerId,Long loginID);
	BLMPrerequisitesWrapperBean getPrerequisiteDetails(Long customerID, Long loginID);
	/**
	 * Records a removed-time on recovery keys of computers deleted from the domain; called from
	 * the computer-deleted queue event.
	 */
	void updateResRemovedTimeForRecKey(Long customerID, List<Long> removedResources);
	String getRecKeyRetentionCount(Long customerID);    
        /**
         * Batch form of the single-drive lookup, grouping the available key protector details
         * by drive ID.
         */
        MultivaluedHashMap<Long, HashMap> getBitLockerDriveAvailableKeyProtectorID(List driveIds);
	Boolean isPolicyApplied(Long resourceID,Long customerId,int actionMethod);
	
	
}
