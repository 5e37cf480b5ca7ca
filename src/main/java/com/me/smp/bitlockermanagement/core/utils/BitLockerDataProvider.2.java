package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Database lookups and updates for BitLocker drives, key protectors, recovery
 * keys and passwords.
 */
public class BitLockerDataProvider implements IBitLockerDataProvider {

    private static String sourceClass = BitLockerDataProvider.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");

    /**
    * Method to get policy deploydata 
    * @param collectionID
    * @param policyType
    * @return  PolicyDeployData
    */
    @Override
    public DataObject getPolicyDeployData(Long collectionID, String policyType) {
        String sourceMethod = "getPolicyDeployData";
        String baseTable = "Policy";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject policyDO = null;
        try {
            // A collection id below 1 returns null without querying; a null collectionID throws on
            // unboxing, and that exception is caught and logged, so null is returned as well.
            if (collectionID < 1) {
                return null;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            // Join type 2 is used for every table, so only collections that have config data, a
            // policy mapping and a policy row of the given type are returned.
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_META_FILE"));
            selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            // Any failure is only logged, so a null result can mean either bad input or a query
            // error.
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
        return policyDO;
    }
    
    /**
    * Method to get BLM policy deploydata 
    * @param policyType
    * @param groupID
    * @return  PolicyDeployData
    */
    @Override
    public DataObject getBLMPolicyDeployData(String policyType,Long groupID) {
        String sourceMethod = "getBLMPolicyDeployData";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject policyDO = null;
        try {
            // Same guard as getPolicyDeployData: ids below 1 and query failures both give null.
            if (groupID < 1) {
                return null;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            // All joins here use type 2, so a group is returned only when it has a filter, a
            // collection, a retry row, a user mapping and a BitLocker policy; a missing link in
            // any of them drops the row.
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            selectQuery.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CollectionRetry", "*"));
            selectQuery.addSelectColumn(new Column("DCUsersCollectionMapping", "*"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_NAME"));
            selectQuery.addSelectColumn(new Column("BitLockerMgmtPolicy", "BITLOCKER_POLICY_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerMgmtPolicy", "ACTION"));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "NAME"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("CustomGroup", "GROUP_CATEGORY"));
            policyDO = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
        return policyDO;
    }

    
    /**
     * Method to get resouce bld details from DB
     * @param resourceId
     * @return
     * @throws QueryConstructionException
     * @throws SQLException 
     */
    @Override
    public HashMap<String, Long> getResourceDriveID(Long resourceId) throws QueryConstructionException, SQLException {
        // The logged method name differs from the Java method name, which matters when searching
        // the log.
        String sourceMethod = "getResourceDriveDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        HashMap<String, Long> driveHash = new HashMap<>();
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            sq.setCriteria(new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, 0));
            sq.addSelectColumn(Column.getColumn("BitLockerDrive", "BLD_ID"));
            sq.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            ds = relAPI.executeQuery(sq, con);
            while(ds.next()){
                // Keys are the DEVICE_ID converted to text with +"", so a null DEVICE_ID is stored
                // under the key "null"; a second drive with the same device id overwrites the
                // earlier BLD_ID.
                driveHash.put(ds.getValue("DEVICE_ID")+"", ((java.lang.Long)ds.getValue("BLD_ID")));
            }
            // Closed here on success; the finally block checks isClosed so it is not closed twice.
            ds.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            // Unlike the policy lookups, errors are rethrown, so callers never receive a partial
            // map.
            throw e;
        } finally {
            try {
                if (ds != null && !ds.isClosed()) {
                    ds.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + " Exception while closing connection  : ", e);
            }
        }
        return driveHash;
    }

    /**
    * Method to delete bld details in DB for the given resourceId
    * @param resourceId
    * @throws Exception
    */
    @Override
    public void deleteResourceDriveDetails(Long resourceId, String deviceID) throws Exception{
        // Wraps the single device id in a list so both overloads share one audit and delete path.
        List deviceIDs = new ArrayList();
        deviceIDs.add(deviceID);
        deleteResourceDriveDetails(resourceId, deviceIDs);
    }
    /**
    * Method to delete bld details in DB for the given resourceId
    * @param resourceId
    * @throws Exception
    */
    @Override
    public void deleteResourceDriveDetails(Long resourceId, List deviceIDs) throws Exception {
        String sourceMethod = "deleteResourceDriveDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        HashMap hashMap = null;
        try {
            // The recovery key audit rows are collected before any drive row is deleted, so they
            // are built while the key protector data they read still exists.
            hashMap = (HashMap)auditRecoveryKey(resourceId,deviceIDs);
            // A null or empty audit map, or one without a DataObject, means no drive rows are
            // deleted, and no error is raised.
            if (hashMap != null && !hashMap.isEmpty()) {
                dataObject = (DataObject) hashMap.get("dataObject");
                if (dataObject != null) {
                    // The audit DataObject is written first and the drive rows are deleted only
                    // after that succeeds; if update throws, nothing is deleted and the exception
                    // reaches the caller.
                    SyMUtil.getPersistence().update(dataObject);
                    Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, 0);
                    // Operator 8 matches DEVICE_ID against every entry of the list, and the
                    // RESOURCE_ID condition limits the delete to drives of this resource.
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "DEVICE_ID"), deviceIDs.toArray(), 8));
                    SyMUtil.getPersistence().delete(criteria);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
    }

    
    /**
     * Collects the recovery key audit data of the given drives of a resource.
     * @param resourceId
     * @param deviceIDs
     * @return map with the audit DataObject, the recovery key ids and the bld2kpt ids
     * @throws Exception
     */
    @Override
    public Map auditRecoveryKey(Long resourceId,List deviceIDs)throws Exception{
        String sourceMethod= "auditRecoveryKey";
        logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
        long bldId = 0L;
        long bld2kptId = 0L;
        DataObject recoveryKryAuditDO = DataAccess.constructDataObject();
        List recoveryKeyIds = new ArrayList();
        Set bld2kptIds = new HashSet();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Map hashMap = new HashMap();
        String driveLetter="";
        Connection conn = null;
        DataSet ds =null;
        // Drive ids are resolved once for all devices before the loop; a device missing from this
        // map makes the unboxing into bldId throw a NullPointerException, which ends the whole
        // audit and is rethrown to the caller.
        HashMap<String,Long> deviceBldIds = getBldID(resourceId,deviceIDs);
        try{
            BitLockerHandler bitLockerHandler = new BitLockerHandler();
            conn = relApi.getConnection();
            
            for(Object deviceID : deviceIDs){
                bldId = deviceBldIds.get(deviceID);
                // key protector type 3 is the recovery key
                bld2kptId = getBitLockerDriveKeyProtectorID(bldId, 3);
                SelectQuery selectQuery = getRecoveryDetailsWithVolumeId(bldId, bld2kptId);
                // Each pass replaces ds without closing the previous DataSet; only the last one is
                // closed in the finally block, while all passes share the single connection.
                ds = relApi.executeQuery(selectQuery, conn);
                hashMap = bitLockerHandler.auditRecoveryAuditDataNew(ds, resourceId,recoveryKryAuditDO);
                recoveryKeyIds.addAll((List)hashMap.get("list"));
                bld2kptIds.addAll((Set)hashMap.get("bld2kptIds"));
            }
            // hashMap now holds whatever the last auditRecoveryAuditDataNew call returned, so its
            // own entries stay alongside these three; with an empty deviceIDs list it is still the
            // fresh empty map and gets only these three entries.
            hashMap.put("dataObject", recoveryKryAuditDO);
            hashMap.put("list", recoveryKeyIds);
            hashMap.put("bld2kptIds", bld2kptIds);            
        }catch(Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }finally{
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex2) {
                logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while closing connection :", ex2);
            }
        }
        return hashMap;
    }
    
    
	@Override
    public DataObject getBLStatusForDrive(Set<Long> bldID) throws DataAccessException{
        String sourceMethod = "getBLStatusForDrive";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
            // Operator 8 matches any id in the set; the key protector and auto unlock tables use
            // join type 1, so a status row is returned even without rows in those tables.
            selectQuery.setCriteria(new Criteria(Column.getColumn("BitLockerStatus", "BLD_ID"), bldID.toArray(), 8));
            selectQuery.addJoin(new Join("BitLockerStatus", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 1));
            selectQuery.addJoin(new Join("BitLockerStatus", "BLMAutoUnlock", new String[]{"BS_ID"}, new String[]{"BS_ID"}, 1));
            // Selecting all columns of all joined tables lets the DataObject hold rows of all
            // three tables.
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
        return dataObject;
    }
	
	@Override
    public void deleteExistingDriveKeyProtectorOptions(Long bldID) throws DataAccessException{
        String sourceMethod = "deleteExistingDriveKeyProtectorOptions";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), bldID, 0));
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
    }

	@Override
    public Long getBitLockerDriveKeyProtectorID(Long bldId, Integer kptId) throws DataAccessException{
        String sourceMethod = "getBitLockerDriveKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        // Returns 0 rather than null when no row matches, and callers such as auditRecoveryKey
        // pass that 0 on.
        Long bldKPTId = 0L;
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID"), bldId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), kptId, 0));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("BitLockerDriveToProtectorType", criteria);
            if (!dataObject.isEmpty()) {
                // If several rows match, only the first BLD2KPT_ID is returned.
                bldKPTId = (Long) dataObject.getFirstValue("BitLockerDriveToProtectorType", "BLD2KPT_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
        return bldKPTId;
    }
	
	@Override
    public List getAllBitLockerDriveKeyProtectorIDs(Long resourceId, Integer kptId) throws DataAccessException{
        String sourceMethod = "getAllBitLockerDriveKeyProtectorIDs";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        List bldKPTIdsList = new ArrayList();
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, 0);
        // The KPT_ID condition is on the joined table, so this relies on join type 2 to keep only
        // drives that have that protector type.
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), kptId, 0));
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // An empty result yields an empty list, never null.
            if (!dataObject.isEmpty()) {
                Iterator bldKptIterator = dataObject.getRows("BitLockerDriveToProtectorType");
                while (bldKptIterator.hasNext()) {
                    Row bldKptRow = (Row) bldKptIterator.next();
                    bldKPTIdsList.add(bldKptRow.get("BLD2KPT_ID"));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
        return bldKPTIdsList;
    }

	@Override
    public void deleteDrivePasswordDetails(Long bldKPTId) throws DataAccessException{
        String sourceMethod = "deleteDrivePasswordDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("BLMPasswordDetail", "BLD2KPT_ID"), bldKPTId, 0));
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
    }

	@Override
    public void deleteBitLockerDriveKeyProtectorID(Long bld2KptId) throws DataAccessException{
        // Wraps the single id in a list so the list overload handles the delete.
        List bld2KptIds = new ArrayList();
        bld2KptIds.add(bld2KptId);
        deleteBitLockerDriveKeyProtectorID(bld2KptIds);
    }
    
	@Override
	public void deleteBitLockerDriveKeyProtectorID(List bld2KptIds) throws DataAccessException{
	    String sourceMethod = "deleteBitLockerDriveKeyProtectorID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		// Operator 8 deletes rows whose BLD2KPT_ID is in the list.
		Criteria criteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"), bld2KptIds.toArray(), 8);
		try{
			SyMUtil.getPersistence().delete(criteria);
		}catch(DataAccessException e){
			logger.log(Level.SEVERE,sourceClass + " : " + sourceMethod + ":: " + "Exception : ",e);
			throw e;
		}
	}
	
	@Override
	public Boolean validateRecoveryID(String recoveryID) throws DataAccessException{
		String sourceMethod = "validateRecoveryID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		// Result is false both for an unknown recovery id and for a matching row whose
		// RECOVERY_KEY_ID is 0 or less.
		boolean result = false;
		try {
			DataObject dataObject = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail", new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), recoveryID, 0));
			if (dataObject != null && !dataObject.isEmpty()) {
				// Only the first matching row is checked; a null RECOVERY_KEY_ID here would throw
				// a NullPointerException, and that exception is not caught by this method.
				if (((Long) dataObject.getFirstValue("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID")).compareTo(0L) > 0) {
					result = true;
				}
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
			throw e;
		}
		return result;
	}
	
}
