package com.me.smp.bitlockermanagement.core.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistence-side lookups and query builders for BitLocker drives, key protectors, recovery keys
 * and password details. Each method logs entry, then logs and rethrows any failure unchanged, so
 * callers see the original exception type.
 */
public class BitLockerDataProvider implements IBitLockerDataProvider {

    private static String sourceClass = BitLockerDataProvider.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");

    @Override
    public Boolean validateRecoveryData(String recoveryData, Long customerID) throws Exception {
        String sourceMethod = "validateRecoveryData";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Boolean isValid = false;

        try {
            JSONObject reqJSON = SyMUtil.convertStringToJSONObject(recoveryData);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));

            // All three joins use type 2, as in every inner-join path in this class, so a key row
            // is only found if its drive and status rows also exist.
            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[] {"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, 2));

            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), reqJSON.get("key_protector_id"), 0);
            Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY"), reqJSON.get("recovery_password"), 0);
            Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), reqJSON.get("resource_id"), 0);
            Criteria cDeviceId =  new Criteria(Column.getColumn("BitLockerDrive","DEVICE_ID"), reqJSON.get("device_id"), 0);
            // KPT_ID 3 is the protector type whose keys live in BLMRecoveryKeyDetail.
            // getUnusedRecoveryDetails filters on the same value and must stay in step with it.
            Criteria cKptType =  new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"), 3, 0);
            Criteria cCriteria = cKptId.and(cKey).and(cResId).and(cDeviceId).and(cKptType);

            selectQuery.setCriteria(cCriteria);
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"));

            DataObject recoveryMetaData = SyMUtil.getPersistence().get(selectQuery);
            if ((recoveryMetaData != null) && !recoveryMetaData.isEmpty()) {
                // Only the first matching row is checked. Duplicate rows for the same protector
                // still count as valid.
                if ((Long)recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID") > 0) {
                    isValid = true;
                    logger.info(sourceClass + " : " + sourceMethod+ ":: "+"available "+reqJSON.get("resource_id"));
                    logger.log(Level.FINEST, "{0} : {1} :: Key details available {2}", new Object[]{sourceClass, sourceMethod, recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID")});
                }
            } else {
                // A missing row here also covers a row that exists but stores a different
                // RECOVERY_KEY, because the key is part of the criteria. Either way the insert
                // path is taken.
                logger.log(Level.FINEST, "{0} : {1} :: Key details Not available. Insertion needed", new Object[]{sourceClass, sourceMethod});
                recoveryMetaData = addRecoveryDetail(reqJSON, customerID);
                if ((recoveryMetaData != null) && !recoveryMetaData.isEmpty()) {
                    // The stored comparison is against the decrypted value. The request field is
                    // therefore expected to be encrypted, while the row written by
                    // addRecoveryDetail holds it in clear form.
                    String updatedRecoveryKey = (String)reqJSON.get("recovery_password");
                    updatedRecoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(updatedRecoveryKey, 9);
                    String recoveryKey = updatedRecoveryKey;
                    // The format check runs after the insert. A malformed key can still be
                    // persisted and only makes this method return false.
                    if (!recoveryKey.trim().isEmpty() && BitLockerBeanUtil.validateRecoveryKey(recoveryKey)) {
                        // RECOVERY_KEY_ID is only positive after update() has assigned it, so this
                        // confirms the insert actually took place.
                        if (((Long)recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID") > 0) && (recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY").equals(recoveryKey))) {
                            isValid = true;
                            logger.logp(Level.INFO, sourceClass, sourceMethod, "Added {0}", reqJSON.get("resource_id"));
                            logger.log(Level.INFO, "{0} : {1} :: Key details available {2}", new Object[]{sourceClass, sourceMethod, recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID")});
                        }
                    }
                }
            }
        } catch(DataAccessException ex){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", ex);
            throw ex;
        } catch(JSONException ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"JSON Exception : ", ex);
            throw ex;
        } catch(Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Exception : ", ex);
            throw ex;
        }
        return isValid;
    }

    /**
     * Builds the recovery-key rows for the request's resource and drive and persists them in one
     * update. It returns the persisted DataObject, or an empty one when the handler produced
     * nothing to save.
     */
    private DataObject addRecoveryDetail(JSONObject reqJSON, Long customerId) throws Exception {
        String sourceMethod = "addRecoveryDetail";
        logger.log(Level.INFO, "{0} :: invoked", new Object[]{sourceMethod});
        DataObject keyDetailData = DataAccess.constructDataObject();
        HashMap<String, Long> deviceData = null;
        try {
            // resource_id must be a string holding a decimal long. A JSON number or malformed text
            // throws here before any database work.
            long resourceId = Long.parseLong(reqJSON.getString("resource_id"));
            deviceData = getResourceDriveID(resourceId);
            keyDetailData = new BitLockerHandler().constructRecoveryKeyDO(keyDetailData, reqJSON, deviceData, resourceId, customerId);

            // Skips update() on an empty or null result, so an unknown drive yields no write
            // instead of an empty commit.
            if(keyDetailData != null && !keyDetailData.isEmpty()) {
                keyDetailData = SyMUtil.getPersistence().update(keyDetailData);
            }
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        } catch(JSONException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"JSON Exception : ", e);
            throw e;
        } catch(QueryConstructionException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"QueryConstructionException Exception : ", e);
            throw e;
        }
        catch(SQLException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"SQLException Exception : ", e);
            throw e;
        }
        catch(Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Exception Exception : ", e);
            throw e;
        }
        return keyDetailData;
    }

    private HashMap<String, Long> getBldID(Long resourceId, Object deviceId) throws DataAccessException {
        // the raw List cast makes this call the list overload instead of itself
        return getBldID(resourceId, (List) Arrays.asList(deviceId));
    }
    /**
     * Maps DEVICE_ID to BLD_ID for the given resource's drives whose device id is in the list.
     * Devices with no drive row are simply absent from the map, and an empty list yields an empty
     * map.
     */
    private HashMap<String, Long> getBldID(Long resourceId, List<Long> deviceId) throws DataAccessException {
        String sourceMethod = "getBldID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        HashMap<String, Long> deviceBLDID = new HashMap<>();
        try {
            Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), resourceId, 0);
            // Comparator 8 matches DEVICE_ID against any value in the array.
            Criteria cDeviceId =  new Criteria(Column.getColumn("BitLockerDrive","DEVICE_ID"), deviceId.toArray(), 8);
            Criteria cCriteria = cResId.and(cDeviceId);
            DataObject deviceData = SyMUtil.getPersistence().get("BitLockerDrive", cCriteria);
            if (!deviceData.isEmpty()) {
                Iterator<Row> bldRows = deviceData.getRows("BitLockerDrive");
                while (bldRows.hasNext()) {
                    Row bldRow = bldRows.next();
                    // DEVICE_ID is read as a String although the parameter is typed List<Long>.
                    // The values stored must therefore be strings, and the unchecked cast in the
                    // overload above is what lets them through.
                    deviceBLDID.put((String) bldRow.get("DEVICE_ID"), (Long) bldRow.get("BLD_ID"));
                }
            }

        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return deviceBLDID;
    }

    @Override
    public SelectQuery getRecoveryDetailsWithVolumeId(Long bldId, Long bld2KptID) {
        SelectQuery selectQuery = null;
        String sourceMethod = "getRecoveryDetailsWithVolumeId";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));

            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 1));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));

            selectQuery.addSelectColumn(new Column("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "*"));

            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"), bld2KptID, 0);
            Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","BLD_ID"), bldId, 0);
            Criteria cCriteria = cKptId.and(cResId);

            selectQuery.setCriteria(cCriteria);
        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return selectQuery;
    }

    @Override
    public DataObject getRecoveryDetails(Long bld2KptID, String kptId) throws DataAccessException {
        DataObject recoveryDetails = null;
        String sourceMethod = "getRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try{
            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"), bld2KptID, 0);
            Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), kptId, 0);
            Criteria cCriteria = cKptId.and(cKey);
            recoveryDetails = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail",cCriteria);
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return recoveryDetails;
    }

    @Override
    public SelectQuery getRecoveryDetail(Long resourceId, String kptId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));
        selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[] {"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));
        selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, 2));
        selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, 1));

        Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), resourceId, 0);
        Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), kptId, 0);
        Criteria cCriteria = cResId.and(cKey);

        selectQuery.setCriteria(cCriteria);
        selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail","*"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive","RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive","DEVICE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive","DEVICE_INSTANCE_PATH"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive","CUSTOMER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus","PERSISTENT_VOLUME_ID"));
        selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive","DRIVE_LETTER"));
        return selectQuery;
    }
    @Override
    public SelectQuery getUnusedRecoveryDetails(List<String> kptIds, Long resourceId) throws Exception {
        SelectQuery selectQuery = null;
        String sourceMethod = "getUnusedRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));

            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 1));

            Criteria notUsedKptIds = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), kptIds.toArray(), 9);
            notUsedKptIds = notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, 0));
            notUsedKptIds = notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), 3, 0));
            selectQuery.setCriteria(notUsedKptIds);
            // top-level select columns
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "*"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"));
            // BLD2KPT_ID is selected from the link table as well, so callers can delete or update
            // the link row along with the key row.
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"));

        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return selectQuery;
    }

    @Override
    public SelectQuery getUnusedPassPraseDetails(List<String> kptIds, Long resourceId) throws Exception {
        SelectQuery selectQuery = null;
        // The logged method name is shared with getUnusedRecoveryDetails, so log lines from the
        // two cannot be told apart by name.
        String sourceMethod = "getUnusedRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BLMPasswordDetail"));

            selectQuery.addJoin(new Join("BLMPasswordDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));

            Criteria notUsedKptIds = new Criteria(new Column("BLMPasswordDetail", "KEY_PROTECTOR_ID"), kptIds.toArray(), 9);
            notUsedKptIds =notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"),resourceId,0));
            notUsedKptIds =notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"),8,0));
            selectQuery.setCriteria(notUsedKptIds);
            // top-level select columns

            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "*"));
        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return selectQuery;
    }

    @Override
    public HashMap<Integer, String> getBitlockerDrives() throws Exception {
        String sourceMethod = "getBitlockerDrives";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        HashMap<Integer, String> bitLockerDrives = new HashMap<>();
        try {
            for (BLMDataDictConstants.BitLockerDriveType bitLockerDriveType : BLMDataDictConstants.BitLockerDriveType.values()) {
                bitLockerDrives.put(bitLockerDriveType.getBitLockerDriveTypeId(), bitLockerDriveType.getBitLockerDriveTypeName());
            }
        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return bitLockerDrives;
    }

    @Override
    public String getRecovery(Long recoveryKeyId) throws DataAccessException {
        DataObject deData = null;
        String sourceMethod = "getBitlockerDrives";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        String recKey = null;
        try {
            deData = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail",
                    new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"),recoveryKeyId,0));
            if (!deData.isEmpty()) {
                Iterator<Row> rKeyDetailData = deData.getRows("BLMRecoveryKeyDetail");
                while (rKeyDetailData.hasNext()) {
                    Row recoveryKeyDetail = rKeyDetailData.next();
                    recKey = (String) recoveryKeyDetail.get("RECOVERY_KEY");
                    // Decryption here uses mode 8, while validateRecoveryData decrypts the
                    // incoming value with mode 9. The two are not interchangeable.
                    recKey = ApiFactoryProvider.getCryptoAPI().decrypt(recKey, 8);
                }
            }
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return recKey;
    }

}
