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
     * isCreate and isModify let one method serve both new and edited policies for the given
     * customer.
     */
    Long addBitlocker(Properties setProperties, Boolean isCreate, Long customerId, boolean isModify) throws DataAccessException, DCAPIException;
    Long updateBitLockerPolicySummary(Properties setPropertires) throws DataAccessException;
    DataObject getBitLockerPolicyDataFromDB(List<Long> resources, Long policyId);
    Properties getBitlockerPolicy(Long policyId, Long customerId);
    DataObject getPolicyDeployData(Long resourceId, String encryptionInProgress) ;
    DataObject getBLMPolicyDeployData(String encryptionInProgress, Long customerId) ;
    HashMap<String, Long> getResourceDriveID(Long resourceId) throws QueryConstructionException, SQLException;
    /**
     * Overloaded: this one removes drive details by a single drive letter, the next by a list of
     * drive IDs.
     */
    void deleteResourceDriveDetails(Long resourceId, String drive_Letter) throws Exception;
    void deleteResourceDriveDetails(Long resourceId, List removedDriveIDS) throws Exception;

    /**
     * Returns audit information about recovery key access for the resource and the given users.
     */
    Map auditRecoveryKey(Long resourceId, List user) throws Exception;
    DataObject getBLStatusForDrive(Set<Long> driveIds) throws DataAccessException;
    void deleteExistingDriveKeyProtectorOptions(Long DriveKeyProtectorID) throws DataAccessException;
    /**
     * Looks up the key protector whose type matches the policy's default recovery protector.
     */
    Long getBitLockerDriveKeyProtectorID(Long ResourceID, Integer policyDefaultRecKeyProtector) throws DataAccessException;
    List getAllBitLockerDriveKeyProtectorIDs(Long ResourceID, Integer protectorType) throws DataAccessException;    
    void deleteDrivePasswordDetails(Long DriveProtectorID) throws DataAccessException;
    void deleteBitLockerDriveKeyProtectorID(Long DriveProtectorID) throws DataAccessException;
    /**
     * Bulk form of the single-ID delete above.
     */
    void deleteBitLockerDriveKeyProtectorID(List removedIds) throws DataAccessException;
    Boolean validateRecoveryID(String RecoveryID) throws DataAccessException;    
    Boolean validateRecoveryData(String recoveryID, Long DriveKeyProtector) throws Exception;
    SelectQuery getRecoveryDetailsWithVolumeId(Long resourceId, Long VolumeID);
    DataObject getRecoveryDetails(Long resourceId, String drive) throws DataAccessException;
    /**
     * Returns a query for the caller to run, not the results themselves.
     */
    SelectQuery getRecoveryDetail(Long resourceId, String Drive_Letter) throws Exception;
    /**
     * Builds queries for recovery-key and passphrase entries on the resource whose drives are not
     * in driveIDList.
     */
    SelectQuery getUnusedRecoveryDetails(List<String> driveIDList, Long resourceID) throws Exception;
    SelectQuery getUnusedPassPraseDetails(List<String> driveIDList, Long resourceID) throws Exception;
    HashMap<Integer, String> getBitlockerDrives() throws Exception;
    String getRecovery(Long DriveKeyID) throws DataAccessException;
    SelectQuery getBitLockerSummary(Long resourceID) ;
    HashMap getEncryptionStatus( );
    HashMap getAuthenticationMethods();
    HashMap getEncryptionMethod();
    List getKeyProtectorIds(String accountID, Boolean Status) throws Exception;
    /**
     * Paged, sorted and optionally searched listing of recovery key resources for a customer;
     * startRange and limitRange set the paging alongside startIndex and limit.
     */
    List<BLMRecKeyResourceBean> getKeyProtectorIds(Long customerId, String searchKey, Long startIndex, String columnName, Long limit, String orderBy, Integer startRange, Integer limitRange, Boolean isSearch) throws Exception;
    /**
     * Narrows the given group query to managed systems of the customer; distinct controls
     * duplicate rows.
     */
    SelectQuery getManagedSystemQuery(SelectQuery groupQuery, Long customerId, boolean distinct);
    Long getComputerForCountCard(Properties propCountCard, String cardType);
    ArrayList getBitLockerDriveAvailableKeyProtectorID(Long resourceID) throws Exception;
    void setBitLockerChangeRecoveryKey(BLMRecoveryKeyViewBean changedRecoveryKey) throws Exception;
    DataObject getBitlockerChangeRecoveryKey(Long resourceId) throws DataAccessException;
    String getDriveLetter(Long driveID) throws DataAccessException;
    boolean getTPMAvailable(Long resourceId) throws DataAccessException;
    
    /**
     * Counts policies by status, keyed by status name, for one resource and drive.
     */
    HashMap<String, Integer>getPolicyCountByStatus(Long customerId,Long resourceId,String driveLetter);
    Long getAssociatedPolicyCount(Long customerID, Long policyID);
    /**
     * Overload that limits the count to one group resource.
     */
    Long getAssociatedPolicyCount(Long customerID, Long policyID, Long grpResID);
    
    Integer getVMMachineCount(Long customerId, boolean isVM);
    Integer getWithOutTPMMachineCount(Long customerId) ;
    
	Long getAllComputerCount(Long customerID, Long grpResID);
	/**
	 * isManaged limits the count to managed computers.
	 */
	Long getAllComputerCount(Long customerID, Long grpResID, boolean isManaged);
	Long getComputerCountWithPolicy(Long customerID, Long policyID);
    DataObject getBitLockerResourceDetails(Long resourceId, Long customerID) throws DataAccessException;
    Long getBitLockerUnAvailableComputerCount(Long customerId, Long grpResId);
    /**
     * forceInstalled controls whether BitLocker must be installed, not just available, to match.
     */
    SelectQuery getBitLockerInstalledAndAvailableQuery(SelectQuery bitlockerQuery, boolean forceInstalled);
	Long getPrerequisitesFailedComputersCount(Long customerId, Long grpResId, Integer failureReason);
	Long getComputersAvailableForEncryptionCount(Long customerId, Long grpResId);
	SelectQuery getPrerequisitesQuery();
	/**
	 * Adds customer and group scope criteria to the given query and returns it.
	 */
	SelectQuery setScopeCriteria(SelectQuery query,Long customerId,Long grpResId);
	BLMPrerequisitesWrapperBean getPrerequisiteDetails(Long customerID, Long grpResID);
	/**
	 * Records a removed-time on recovery keys of computers deleted from the domain; called from
	 * the computer-deleted queue event.
	 */
	void updateResRemovedTimeForRecKey(Long customerID, List<Long> removedResources);
	String getRecKeyRetentionCount(Long customerID);    
        /**
         * Batch form of the single-resource lookup, grouping the available key protector details
         * by resource ID.
         */
        MultivaluedHashMap<Long, HashMap> getBitLockerDriveAvailableKeyProtectorID(List resourceList);
	Boolean isPolicyApplied(Long resourceID,Long policyID,int TargetType);
	
	
}
