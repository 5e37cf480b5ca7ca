/*
 * Persists BitLocker data that managed computers post as JSON: TPM details, per-drive BitLocker
 * status, recovery keys, passphrases, resource readiness details, error reports and BitLocker
 * policy assignments. Each public load method parses the posted string, resolves the computer's
 * resource id through getResourceIdUsingCompDomain, and hands the payload to a converter that
 * builds DataObject rows and writes them through SyMUtil's persistence. Drives are keyed by device
 * id and mapped to BLD_ID values. Those ids link drive rows to status, key-protector mapping,
 * recovery key and passphrase rows. Recovery keys that are to be retired are first copied into an
 * audit table and then deleted, and alerts are raised for added and removed keys. Most entry
 * points log and swallow exceptions, so callers learn of failures only from logs and boolean
 * results.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.resource.SoMResourceDataPopulator;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.alerts.AlertsUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.model.BitlockerDriveBean;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMAlertConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.common.util.SMPTransactionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, only the static log fields, so each call builds its own
 * BitLockerDataProvider and DataObjects and instances can be created freely per request.
 */
public class BitLockerHandler {

    /**
     * Passed as the first placeholder of nearly every log message so entries can be traced back to
     * this class.
     */
    private static String sourceClass = BitLockerHandler.class.getName();
    /**
     * Shared named logger used for every BitLocker management message emitted here.
     */
    private static Logger logger = Logger.getLogger("BLMLogger");

    // main method for adding tpm details in db.
    public void loadTPMDetailIntoTable(String strBuf, Long customerID) {
        // Entry point for a TPM post: parses the raw string, then lets convertTPMJsonToDO insert,
        // update or delete the resource's BLMTPMDetail row. Any failure, including an unparsable
        // payload or an unresolved resource, is only logged; nothing is returned or rethrown.
        String sourceMethod = "loadTPMDetailIntoTable";
        DataObject dataObject = null;
        try {
            JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);

            dataObject = convertTPMJsonToDO(jsonObject, customerID);
            // An empty DataObject comes from the branch where no stored row existed and the post
            // reported no TPM, so nothing was written.
            if (dataObject.isEmpty()) {
                logger.log(Level.WARNING, "{0} : {1} :: Data Object is empty.", new Object[]{sourceClass, sourceMethod});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception : {2}", new Object[]{sourceClass, sourceMethod, ex});
        }
    }

    /**
     * Picks one of four outcomes from whether a BLMTPMDetail row exists for the resource and from
     * the posted tpm.is_available flag. An existing row with an available TPM is updated, and an
     * existing row with an unavailable one is deleted. A missing row with an available TPM is
     * inserted, and a missing row with an unavailable one yields an empty DataObject. If the
     * resource id is not positive, nothing is touched and null is returned. Exceptions are logged
     * and the DataObject built so far is returned.
     */
    private DataObject convertTPMJsonToDO(JSONObject jsonObject, Long customerID) {
        DataObject dataObject = null;
        Long resourceId = 0L;
        String resource = null;
        boolean isRecordNeeded = true;
        String sourceMethod = "convertTPMJsonToDO";
        try {
            JSONObject jsonObjectTPM;

            resource = getResourceIdUsingCompDomain(jsonObject, customerID);
            // The resolved id arrives as a string; a non-numeric value throws
            // NumberFormatException here, which the catch below logs.
            resourceId = Long.parseLong(resource);

            // Stored back into the JSON so updateTPMRow can copy it into the row's RESOURCE_ID
            // without a separate parameter.
            jsonObject.put("resource_id", resourceId);
            jsonObjectTPM = jsonObject.getJSONObject("tpm");
            // Read before the resource check, so a post lacking tpm or tpm.is_available fails even
            // when the resource could not be resolved.
            isRecordNeeded = jsonObjectTPM.getBoolean("is_available");
            if (resourceId > 0) {

                Criteria criteria = new Criteria(Column.getColumn("BLMTPMDetail", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);

                // Get the existing TPM data of the resource.
                dataObject = SyMUtil.getPersistence().get("BLMTPMDetail", criteria);

                if (dataObject != null && !dataObject.isEmpty()) {
                    if (isRecordNeeded) {
                        logger.log(Level.INFO, "{0} : {1} :: Tpm available for resource(update): {2}",
                                new Object[]{sourceClass, sourceMethod, resourceId});
                        // Only the first BLMTPMDetail row of the fetched DataObject is refreshed.
                        Row dataRow = dataObject.getRow("BLMTPMDetail");
                        dataRow = updateTPMRow(jsonObject, dataRow);
                        dataObject.updateRow(dataRow);
                        dataObject = SyMUtil.getPersistence().update(dataObject);
                    } else {
                        logger.log(Level.INFO, "{0} : {1} :: Tpm removed from resource(delete): {2}",
                                new Object[]{sourceClass, sourceMethod, resourceId});
                        // Deletes by the same RESOURCE_ID criteria used for the read, so every TPM
                        // row of the resource is removed.
                        SyMUtil.getPersistence().delete(criteria);
                    }
                } else {
                    if (isRecordNeeded) {
                        logger.log(Level.INFO, "{0} : {1} :: Tpm available for resource(Insert): {2}",
                                new Object[]{sourceClass, sourceMethod, resourceId});
                        dataObject = new WritableDataObject();
                        Row tpmRow = new Row("BLMTPMDetail");
                        tpmRow = updateTPMRow(jsonObject, tpmRow);
                        dataObject.addRow(tpmRow);
                        // add returns the persisted DataObject, which replaces the local one so
                        // the caller sees the stored row.
                        dataObject = SyMUtil.getPersistence().add(dataObject);
                    } else {
                        logger.log(Level.INFO, "{0} : {1} :: No tpm available for resource: {2}",
                                new Object[]{sourceClass, sourceMethod, resourceId});
                        // Returned empty so the caller's emptiness check logs a warning; no row is
                        // written.
                        dataObject = new WritableDataObject();
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception caught in ConvertTPMJsonToDO : {2}",
                    new Object[]{sourceClass, sourceMethod, ex});
            logger.log(Level.SEVERE, "{0} : {1} :: Error while processing and loading the TPM data.",
                    new Object[]{sourceClass, sourceMethod});
        }
        return dataObject;
    }

    /**
     * Copies each tpm field from the posted JSON into the row and stamps UPDATED_TIME with the
     * current time, for new and existing rows alike. JSONObject.get throws for a missing key, so
     * every listed tpm key must be present or the caller's catch abandons the whole TPM save.
     * Values keep the JSON types they arrived with.
     */
    private Row updateTPMRow(JSONObject jsonObject, Row tpmRow) throws Exception {
        String sourceMethod = "updateTPMRow";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        JSONObject jsonObjectTPM = jsonObject.getJSONObject("tpm");
        // Reads the id that convertTPMJsonToDO placed into the JSON, not a value from the device.
        tpmRow.set("RESOURCE_ID", jsonObject.get("resource_id"));
        tpmRow.set("IS_AVAILABLE", jsonObjectTPM.get("is_available"));
        tpmRow.set("IS_ACTIVATED", jsonObjectTPM.get("is_activated"));
        tpmRow.set("IS_ENABLED", jsonObjectTPM.get("is_enabled"));
        tpmRow.set("IS_OWNED", jsonObjectTPM.get("is_owned"));
        tpmRow.set("MANUFACTURER_VERSION", jsonObjectTPM.get("manufacturer_version"));
        tpmRow.set("SPEC_VERSION", jsonObjectTPM.get("spec_version"));
        tpmRow.set("MANUFACTURER_ID", jsonObjectTPM.get("manufacturer_id"));
        tpmRow.set("MANUFACTURER_ID_TXT", jsonObjectTPM.get("manufacturer_id_txt"));
        tpmRow.set("MANUFACTURER_VERSION_INFO", jsonObjectTPM.get("manufacturer_version_info"));
        tpmRow.set("PHYSICAL_PRESENCE_VERSION_INFO", jsonObjectTPM.get("physical_presence_version_info"));
        tpmRow.set("IS_READY", jsonObjectTPM.get("is_ready"));
        tpmRow.set("UPDATED_TIME", System.currentTimeMillis());
        return tpmRow;
    }

    /**
     * Entry point for a post that carries only recovery keys. A false result, meaning the resource
     * did not resolve to a positive id or something failed inside the transaction, is logged at
     * INFO and nothing is rethrown.
     */
    public void loadBitLockerRecoveryKeyDetailIntoTable(String strBuf, Long customerID) {
        String sourceMethod = "loadBitLockerRecoveryKeyDetailIntoTable";
        JSONObject jsonObject = null;
        try {

            jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
            Boolean result = convertBitLockerRecoveryKeyJsonToDO(jsonObject, customerID);
            if (!result) {
                logger.log(Level.INFO, "{0} : {1} :: BitLocker Data addition to table failed.", new Object[]{sourceClass, sourceMethod});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception : {2}", new Object[]{sourceClass, sourceMethod, ex});
        }
    }

    /**
     * Runs addDriveRecoveryKey for the resource inside one transaction, so the recovery rows,
     * audit rows and deletions it makes are committed or rolled back together. A missing
     * recovery_key member gives a null array, which addDriveRecoveryKey treats like an empty one
     * and audits every key of the resource. Returns true only after a commit. Returns false when
     * the resource id is not positive or an exception rolled the work back.
     */
    private Boolean convertBitLockerRecoveryKeyJsonToDO(JSONObject jsonObject, Long customerID) {
        Boolean result = false;
        JSONArray recoveryKeyArray;
        Long resourceId = 0L;
        String resource = null;
        HashMap<String, Long> driveDetailID = null;
        TransactionManager transactionManager = null;
        String sourceMethod = "convertBitLockerRecoveryKeyJsonToDO";
        try {
            resource = getResourceIdUsingCompDomain(jsonObject, customerID);
            resourceId = Long.parseLong(resource);

            recoveryKeyArray = jsonObject.optJSONArray("recovery_key");
            if (resourceId > 0) {
                transactionManager = SMPTransactionUtil.startTransaction();

                // Map from device id to BLD_ID for drives already stored for the resource;
                // constructRecoveryKeyDO creates the drives that are not in it.
                driveDetailID = new BitLockerDataProvider().getResourceDriveID(resourceId);
                addDriveRecoveryKey(recoveryKeyArray, driveDetailID, resourceId, customerID);

                SMPTransactionUtil.commitTransaction(transactionManager);
                logger.log(Level.INFO, "{0} : {1} :: Bitlocker drive recovery key details persisted in DB for resource: {2}",
                        new Object[]{sourceClass, sourceMethod, resourceId});
                // Set only after the commit above succeeded.
                result = true;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception : {2}", new Object[]{sourceClass, sourceMethod, ex});
            if (transactionManager != null) {
                SMPTransactionUtil.rollBackTransaction(transactionManager);
            }
        }
        return result;
    }

    /**
     * Entry point for a full BitLocker post. convertBitLockerJsonToDO does the work; a false
     * result is logged as a warning and exceptions are logged with their stack trace.
     */
    public void loadBitLockerDetailIntoTable(String strBuf, Long customerID) {
        String sourceMethod = "loadBitLockerDetailIntoTable";
        try {
            JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
            Boolean result = convertBitLockerJsonToDO(jsonObject, customerID);
            if (!result) {
                logger.log(Level.WARNING, "{0} : {1} :: BitLocker Data addition to table failed.", new Object[]{sourceClass, sourceMethod});
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
        }
    }

    /**
     * Persists a full post in three consecutive transactions: drive status, then recovery keys,
     * then passphrases, each committed before the next starts. If a later step fails, only its own
     * transaction is rolled back and the earlier steps stay committed. Each member is processed
     * only if the JSON has it. A post that omits recovery_key therefore leaves stored keys
     * untouched, while one that sends an empty array audits and removes them. Returns true after
     * all three commits; false when the resource id is not positive or an exception occurred.
     */
    private Boolean convertBitLockerJsonToDO(JSONObject jsonObject, Long customerID) {
        Boolean result = false;
        Long resourceId = 0L;
        HashMap<String, Long> driveDetailIDs = null;
        TransactionManager transactionManager = null;
        String sourceMethod = "convertBitLockerJsonToDO";
        try {
            IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            String resource = getResourceIdUsingCompDomain(jsonObject, customerID);
            resourceId = Long.parseLong(resource);

            JSONArray blmJsonArray = jsonObject.optJSONArray("bitlocker");
            JSONArray recoveryKeyArray = jsonObject.optJSONArray("recovery_key");
            JSONArray passPhraseArray = jsonObject.optJSONArray("passphrase");

            if (resourceId > 0) {

                // Read before the first transaction; syncBitLockerStatusWithDB uses it to decide
                // which drives are new, which are kept and which are deleted.
                HashMap<String, Long> driveDetails = bitLockerDataProvider.getResourceDriveID(resourceId);

                // The status sync runs in its own transaction; if it throws, the catch rolls it
                // back and neither keys nor passphrases are processed.
                transactionManager = SMPTransactionUtil.startTransaction();
                if (jsonObject.has("bitlocker")) {
                    syncBitLockerStatusWithDB(resourceId, blmJsonArray, driveDetails, customerID);
                }
                SMPTransactionUtil.commitTransaction(transactionManager);
                logger.log(Level.INFO, "{0} : {1} :: Bitlocker details persisted in DB for resource: {2}",
                        new Object[]{sourceClass, sourceMethod, resourceId});

                transactionManager = SMPTransactionUtil.startTransaction();

                // Re-read after the status commit so drives inserted in the first step now carry
                // BLD_IDs; with the older map they would reach addOrUpdateBitlockerDriveDO without
                // an id and be added as new rows.
                driveDetailIDs = bitLockerDataProvider.getResourceDriveID(resourceId);
                if (jsonObject.has("recovery_key")) {
                    addDriveRecoveryKey(recoveryKeyArray, driveDetailIDs, resourceId, customerID);
                }
                SMPTransactionUtil.commitTransaction(transactionManager);
                logger.log(Level.INFO, "{0} : {1} :: Bitlocker drive recovery key details persisted in DB for resource: {2}",
                        new Object[]{sourceClass, sourceMethod, resourceId});

                // The passphrase step reuses the map read before the recovery-key step rather than
                // reading it again.
                transactionManager = SMPTransactionUtil.startTransaction();

                if (jsonObject.has("passphrase")) {
                    addDrivePassPhrase(passPhraseArray, driveDetailIDs, resourceId, customerID);
                }
                SMPTransactionUtil.commitTransaction(transactionManager);
                logger.log(Level.INFO, "{0} : {1} :: Bitlocker drive passphrase key details persisted in DB for resource: {2}",
                        new Object[]{sourceClass, sourceMethod, resourceId});
                result = true;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception caught : {2}", new Object[]{sourceClass, sourceMethod, ex});
            logger.log(Level.SEVERE, "{0} : {1} :: Error while processing and loading the BitLocker data.",
                    new Object[]{sourceClass, sourceMethod});
            // Only the transaction open at the time of the failure is rolled back.
            if (transactionManager != null) {
                SMPTransactionUtil.rollBackTransaction(transactionManager);
            }
        }
        return result;
    }

    /**
     * Syncs the passphrase protectors of the resource's drives. With a non-empty array, each entry
     * is turned into drive, mapping and BLMPasswordDetail rows, all written with one update. Then
     * the BitLockerDriveToProtectorType rows returned by the provider's unused-passphrase query,
     * built from the posted protector ids and the resource, are deleted. With a null or empty
     * array, every passphrase mapping id of the resource is collected and removed.
     */
    private void addDrivePassPhrase(JSONArray passPhraseArray, HashMap<String, Long> driveDetailID, Long resourceId, Long customerID) throws Exception {
        JSONObject jsonObject;
        DataObject dataObject = DataAccess.constructDataObject();
        String sourceMethod = "addDrivePassPhrase";
        BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        if (passPhraseArray != null && passPhraseArray.length() > 0) {
            List<String> kptIds = new ArrayList<>();
            logger.log(Level.INFO, "{0} : {1} :: Invoked", new Object[]{sourceClass, sourceMethod});
            for (int index = 0; index < passPhraseArray.length(); index++) {
                jsonObject = (JSONObject) passPhraseArray.get(index);
                // The same DataObject is threaded through every entry, so a drive row added for
                // one entry is found by device id when a later entry looks it up.
                dataObject = constructPassphraseDO(dataObject, jsonObject, driveDetailID, resourceId, customerID);
                // Only non-blank protector ids are passed to the unused-passphrase query below.
                if (jsonObject.get("key_protector_id") != null && !jsonObject.getString("key_protector_id").equalsIgnoreCase("")) {
                    kptIds.add(jsonObject.getString("key_protector_id"));
                }
            }

            // One update writes the drive, mapping and password rows of all entries together.
            if (!dataObject.isEmpty()) {
                dataObject = SyMUtil.getPersistence().update(dataObject);
            }

            // Skipped when every posted entry had a blank protector id, so no cleanup query runs
            // in that case.
            if(kptIds.size() > 0) {
                SelectQuery selectQuery = bitLockerDataProvider.getUnusedPassPraseDetails(kptIds, resourceId);
                DataObject unusedPassPhraseDO = SyMUtil.getPersistence().get(selectQuery);
                if (unusedPassPhraseDO != null && !unusedPassPhraseDO.isEmpty()) {
                    Iterator itr = unusedPassPhraseDO.getRows("BitLockerDriveToProtectorType");
                    int count = 0;
                    while (itr.hasNext()) {
                        // Rows are deleted from the fetched DataObject, and the update below
                        // writes these deletions to the table.
                        unusedPassPhraseDO.deleteRow((Row) itr.next());
                        count++;
                    }

                    if (count > 0) {
                        logger.log(Level.INFO, "{0} : {1} :: unused passphrase are removed", new Object[]{sourceClass, sourceMethod});
                    }
                }
                SyMUtil.getPersistence().update(unusedPassPhraseDO);
            }
        }
        else {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "passphrase" + "Array is empty");
            // The post reports no passphrase protectors at all, so every passphrase mapping of the
            // resource is collected for deletion.
            List bld2KptIds = bitLockerDataProvider.getAllBitLockerDriveKeyProtectorIDs(resourceId, BitLockerDataConstants.PASSPHRASE_KPT_ID);
            if(!bld2KptIds.isEmpty()) {
                bitLockerDataProvider.deleteBitLockerDriveKeyProtectorID(bld2KptIds);
            }
        }
    }

    /**
     * Adds the rows for one posted passphrase to the shared DataObject. These are the drive row
     * (created or refreshed through addOrUpdateBitlockerDriveDO), a passphrase mapping row when
     * the drive has none yet, and a fresh BLMPasswordDetail row. For a drive that already has a
     * passphrase mapping, the provider deletes its existing password details at once, before the
     * caller writes the new row, so each post replaces the stored protector id. Returns the same
     * DataObject with rows added.
     */
    private DataObject constructPassphraseDO(DataObject dataObject, JSONObject jsonObject, HashMap<String, Long> driveDetail, Long resourceId, Long customerID) throws JSONException, DataAccessException {
        Long bldKPTId;
        String sourceMethod = "constructPassphraseDO";
        logger.log(Level.INFO, "{0} : {1} :: Invoked", new Object[]{sourceClass, sourceMethod});

        // Null when the device is not stored yet; the drive row is then created below and its
        // BLD_ID read back from the DataObject.
        Object bldId = driveDetail.get(jsonObject.getString("device_id"));
        BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        // A result of 0 is taken to mean the drive has no passphrase mapping yet.
        bldKPTId = bitLockerDataProvider.getBitLockerDriveKeyProtectorID((Long) bldId, BitLockerDataConstants.PASSPHRASE_KPT_ID);

        BitlockerDriveBean bitlockerDriveBean = new BitlockerDriveBean();
        bitlockerDriveBean.setBldID((Long) bldId);
        bitlockerDriveBean.setDeviceID(jsonObject.getString("device_id"));
        bitlockerDriveBean.setDriveLetter(jsonObject.getString("drive_letter"));
        bitlockerDriveBean.setDeviceInstancePath(jsonObject.getString("dip"));
        bitlockerDriveBean.setResourceID(resourceId);
        bitlockerDriveBean.setCustomerID(customerID);
        dataObject = addOrUpdateBitlockerDriveDO(dataObject, bitlockerDriveBean);

        Criteria criteria = new Criteria(new Column("BitLockerDrive", "DEVICE_ID"), jsonObject.getString("device_id"), QueryConstants.EQUAL);
        // Found by DEVICE_ID among the rows already in the DataObject, which include the row just
        // added or updated for this drive.
        Row bld = dataObject.getRow("BitLockerDrive", criteria);

        if (bldId == null) {
            bldId = bld.get("BLD_ID");
        }

        logger.log(Level.INFO, "{0} : {1} :: BITLOCKERDRIVE.BLD_ID : {2}", new Object[]{sourceClass, sourceMethod, bldId});


        Row bldToPTRow = new Row("BitLockerDriveToProtectorType");
        // Example: a new drive gets a mapping row whose KPT_ID is the passphrase constant, while
        // an existing mapping id of 42 skips that row and has the old password details under 42
        // deleted.
        if (bldKPTId == 0) {
            logger.log(Level.INFO, "{0} : {1} :: drive is new entered into BLDtoKPT - passphrase", new Object[]{sourceClass, sourceMethod});
            bldToPTRow.set("BLD_ID", bldId);
            bldToPTRow.set("KPT_ID", BitLockerDataConstants.PASSPHRASE_KPT_ID);
            dataObject.addRow(bldToPTRow);
        } else {
            bitLockerDataProvider.deleteDrivePasswordDetails(bldKPTId);
        }

        Row passwordRow = new Row("BLMPasswordDetail");
        // For a new mapping, the password row takes the key value held by the mapping row just
        // added, which links the two rows within the same write.
        passwordRow.set("BLD2KPT_ID", bldKPTId > 0 ? bldKPTId : bldToPTRow.get("BLD2KPT_ID"));
        passwordRow.set("KEY_PROTECTOR_ID", jsonObject.getString("key_protector_id"));

        dataObject.addRow(passwordRow);

        return dataObject;
    }

    /**
     * Syncs recovery-key protectors for the resource's drives and decides which stored keys to
     * retire. With entries, each one goes through constructRecoveryKeyDO. auditRecoveryKeyDetails
     * then copies the stored keys chosen by the provider's query for the posted protector ids into
     * BLMRecoveryKeyDetailAudit and returns their ids. With a null or empty array, the provider's
     * audit runs for all device ids in the map, and the collected recovery-key mappings are
     * deleted too. In both cases the audit rows are written before the collected
     * BLMRecoveryKeyDetail rows are deleted.
     */
    private void addDriveRecoveryKey(JSONArray recoveryKeyArray, HashMap<String, Long> driveDetailIDs, Long resourceID, Long customerID) throws Exception {

        JSONObject jsonObject;
        DataObject dataObject = DataAccess.constructDataObject();
        List recoveryKeyIds = new ArrayList();
        List bld2kptIds = null;
        String sourceMethod = "addDriveRecoveryKey";
        boolean isRecEmpty = false;
        Map auditResult;
        BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();

        // An empty array is treated like a missing one and takes the audit-everything branch
        // below.
        if (recoveryKeyArray != null && recoveryKeyArray.length() > 0) {
            List<String> kptIds = new ArrayList<>();

            logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
            for (int index = 0; index < recoveryKeyArray.length(); index++) {
                jsonObject = (JSONObject) recoveryKeyArray.get(index);
                // The returned DataObject replaces the local one and is passed into the next
                // entry, so rows from earlier entries travel along.
                dataObject = constructRecoveryKeyDO(dataObject, jsonObject, driveDetailIDs, resourceID, customerID);

                if (jsonObject.get("key_protector_id") != null && !jsonObject.getString("key_protector_id").equalsIgnoreCase("")) {
                    kptIds.add(jsonObject.getString("key_protector_id"));
                }
            }

            // Audit rows are appended to the same DataObject, so the update below writes them
            // together with any rows still pending from the loop.
            auditResult =  auditRecoveryKeyDetails(kptIds, resourceID, dataObject);
            DataObject auditDO = (DataObject) auditResult.get("dataObject");

            recoveryKeyIds = (List) auditResult.get("list");
            bld2kptIds = new ArrayList((Set) auditResult.get("bld2kptIds"));
            // auditRecoveryAuditDataNew returns the very DataObject it was given with audit rows
            // added; the local reference is swapped only when that result is non-empty.
            if (auditDO != null && !auditDO.isEmpty()) {
                dataObject = auditDO;
            }
        } else {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "recovery_key" + "Array is empty");
            // if recovery key array is empty, audit the recovery keys of all drives of the resource and remove their bld2kpt entries

            List<String> deviceIDs = new ArrayList<String>(driveDetailIDs.keySet());

            // The result is read under the same keys as in the non-empty branch: dataObject, list
            // and bld2kptIds.
            auditResult =  bitLockerDataProvider.auditRecoveryKey(resourceID, deviceIDs);

            if(auditResult != null && !auditResult.isEmpty()) {
                dataObject  = (DataObject) auditResult.get("dataObject");
                recoveryKeyIds = (List) auditResult.get("list");
                bld2kptIds = new ArrayList((Set) auditResult.get("bld2kptIds"));
                // Marks that mapping rows are to be removed as well; the non-empty branch keeps
                // the mappings.
                isRecEmpty = true;
            }
        }

        // Writes the audit copies before the deletions below, so each retired key is in the audit
        // table before its live row goes.
        if (!dataObject.isEmpty()) {
            dataObject = SyMUtil.getPersistence().update(dataObject);
        }

        if(bld2kptIds != null && !bld2kptIds.isEmpty() && isRecEmpty) {
            bitLockerDataProvider.deleteBitLockerDriveKeyProtectorID(bld2kptIds);
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "delete all bld2kpt entries because " + "recovery_key" + " is empty");
        }

        if (recoveryKeyIds != null && !recoveryKeyIds.isEmpty()) {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "delete recovery key entries");
            // Deletes with an IN criteria over the collected ids; the check above skips the delete
            // when the list is empty.
            Criteria criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID"), recoveryKeyIds.toArray(), QueryConstants.IN);
            SyMUtil.getPersistence().delete(criteria);
        }
    }

    // to map recovery password with BLD
    private DataObject mapBLDToKPT(DataObject dataObject, Object bldId) throws DataAccessException {
        // Adds a BitLockerDriveToProtectorType row that links the drive to the recovery-password
        // protector type, unless the DataObject already holds such a row for this BLD_ID. Repeated
        // calls for one drive within the same DataObject therefore add at most one row. Only rows
        // in the DataObject are checked, not the database.
        logger.info(sourceClass + " : " + "mapBLDToKPT" + ":: " + "invoked");
        boolean isExist = false;
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID"), bldId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.EQUAL));
        if (!dataObject.isEmpty()) {
            Object bld = dataObject.getValue("BitLockerDriveToProtectorType", "BLD_ID", criteria);

            if (bld != null) {
                isExist = true;
            }
        }

        if (!isExist) {
            Row bldToKPTRow = new Row("BitLockerDriveToProtectorType");
            bldToKPTRow.set("BLD_ID", bldId);
            bldToKPTRow.set("KPT_ID", BitLockerDataConstants.RECOVERY_KPT_ID);
            dataObject.addRow(bldToKPTRow);
        }

        logger.info(sourceClass + " : " + "mapBLDToKPT " + isExist);

        return dataObject;
    }

    /**
     * Builds and appends a BLMRecoveryKeyDetail row for the given mapping id. The posted
     * recovery_password is decrypted with the crypto API. The plain key is stored with ENC_STATUS
     * false only when it is non-blank and passes BitLockerBeanUtil.validateRecoveryKey. A missing
     * or blank field, a blank decryption or a failed validation stores the fixed value "000000"
     * instead and leaves ENC_STATUS unset. CREATED_TIME and MODIFIED_TIME both take the current
     * time.
     */
    private DataObject setRecoveryDetailRow(JSONObject jsonObject, Object bldToPTId, DataObject dataObject) throws JSONException, DataAccessException {
        String sourceMethod = "setRecoveryDetailRow";
        String recoveryKey;
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
        Row recoveryRow = new Row("BLMRecoveryKeyDetail");
        recoveryRow.set("BLD2KPT_ID", bldToPTId);
        recoveryRow.set("KEY_PROTECTOR_ID", jsonObject.getString("key_protector_id"));

        if (jsonObject.has("recovery_password") && (jsonObject.get("recovery_password") != null && !jsonObject.get("recovery_password").toString().trim().isEmpty())) {
            recoveryKey = (String) jsonObject.get("recovery_password");
            recoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 9);
            if (recoveryKey.trim().isEmpty()) {
                recoveryRow.set("RECOVERY_KEY", "000000");
                logger.log(Level.INFO, "{0} : {1} :: Recovery key is add by default value",
                        new Object[]{sourceClass, sourceMethod});
            }
            else {
                if (BitLockerBeanUtil.validateRecoveryKey(recoveryKey)) {
                    recoveryRow.set("RECOVERY_KEY", recoveryKey);
                    recoveryRow.set("ENC_STATUS", false);
                    logger.log(Level.INFO, "{0} : {1} :: Recovery key is added successfully",
                            new Object[]{sourceClass, sourceMethod});
                }
                else {
                    recoveryRow.set("RECOVERY_KEY", "000000");
                    logger.log(Level.INFO, "{0} : {1} :: Recovery key is add by default value since recovery key decrypted is corrupted {2}",
                            new Object[]{sourceClass, sourceMethod, jsonObject.has("recovery_password")});
                }
            }
        }
        else {
            recoveryRow.set("RECOVERY_KEY", "000000");
            logger.log(Level.INFO, "{0} : {1} :: Recovery key is add by default value has Recovery Key not present in json {2}",
                    new Object[]{sourceClass, sourceMethod, jsonObject.has("recovery_password")});
        }
        recoveryRow.set("CREATED_TIME", System.currentTimeMillis());
        recoveryRow.set("MODIFIED_TIME", System.currentTimeMillis());
        dataObject.addRow(recoveryRow);
        return dataObject;
    }

    /**
     * Runs the provider's unused-recovery query for the posted protector ids over a direct
     * connection and lets auditRecoveryAuditDataNew turn the result into audit rows and id lists.
     * The data set and connection are closed in finally. Failures while running the query are
     * logged and rethrown, so the caller's transaction is rolled back.
     */
    private Map auditRecoveryKeyDetails(List<String> kptIds, Long resourceId, DataObject dataObject) throws Exception {
        DataSet dataSet = null;
        String sourceMethod = "auditRecoveryKeyDetails";
        List recoveryKeyIds = new ArrayList();
        Set bld2kptIds = new HashSet();
        Map auditResult = new HashMap();
        Connection connection = null;
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        // Built before the try, so a failure here propagates without reaching the connection
        // handling below.
        SelectQuery recoverySq = new BitLockerDataProvider().getUnusedRecoveryDetails(kptIds, resourceId);
        String driveLetter = "";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(recoverySq, connection);

            auditResult = auditRecoveryAuditDataNew(dataSet,resourceId,dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception in generating auditRecoveryKeyDetails...", e);
            throw e;
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception in closing connection...", ex);
            }
        }
        return auditResult;
    }

    /**
     * Adds or refreshes one drive's recovery-password protector and persists it at once rather
     * than leaving that to the caller. For a drive with no recovery mapping (mapping id 0), it
     * adds the mapping and a new detail row. For a drive with a mapping and a non-blank protector
     * id, it updates the stored key of that protector when the posted key decrypts to a valid one.
     * If the protector is not stored, it adds a detail row instead. A key-added alert follows when
     * a valid key was posted, and any failure raises a failed alert before rethrowing.
     */
    public DataObject constructRecoveryKeyDO(DataObject dataObject, JSONObject jsonObject, HashMap<String, Long> driveDetail, Long resourceID, Long customerID) throws Exception {
        Long bldKPTId;
        String sourceMethod = "constructRecoveryKeyDO";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});

        try {
            BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            // Null for a drive that is not stored yet; addOrUpdateBitlockerDriveDO then inserts
            // it.
            Object bldId = driveDetail.get(jsonObject.getString("device_id"));

            // Uses the same 0-means-no-mapping convention as the passphrase path.
            bldKPTId = bitLockerDataProvider.getBitLockerDriveKeyProtectorID((Long) bldId, BitLockerDataConstants.RECOVERY_KPT_ID);

            BitlockerDriveBean bitlockerDriveBean = new BitlockerDriveBean();
            bitlockerDriveBean.setBldID((Long) bldId);
            bitlockerDriveBean.setDeviceID(jsonObject.getString("device_id"));
            bitlockerDriveBean.setDriveLetter(jsonObject.getString("drive_letter"));
            bitlockerDriveBean.setDeviceInstancePath(jsonObject.getString("dip"));
            bitlockerDriveBean.setResourceID(resourceID);
            bitlockerDriveBean.setCustomerID(customerID);
            dataObject = addOrUpdateBitlockerDriveDO(dataObject, bitlockerDriveBean);

            Criteria criteria = new Criteria(new Column("BitLockerDrive", "DEVICE_ID"), jsonObject.getString("device_id"), QueryConstants.EQUAL);
            Row bld = dataObject.getRow("BitLockerDrive", criteria);

            if (bldId == null) {
                // For a new drive the id comes from the row just added to the DataObject; it is
                // then used for the mapping row and for the drive-letter lookup below.
                bldId = bld.get("BLD_ID");
            }

            logger.log(Level.INFO, "{0} : {1} :: BITLOCKERDRIVE.BLD_ID : {2}", new Object[]{sourceClass, sourceMethod, bldId});

            if (bldKPTId == 0) {
                logger.log(Level.INFO, "{0} : {1} :: drive is new entered into BLDtoKPT - numeric password", new Object[]{sourceClass, sourceMethod});

                // mapBLDToKPT adds at most one mapping row per drive to this DataObject, so the
                // lookup below can find it by BLD_ID alone.
                dataObject = mapBLDToKPT(dataObject, bldId);
                criteria = new Criteria(new Column("BitLockerDriveToProtectorType", "BLD_ID"), bldId, QueryConstants.EQUAL);
                Row bld2Kpt = dataObject.getRow("BitLockerDriveToProtectorType", criteria);

                dataObject = setRecoveryDetailRow(jsonObject, bld2Kpt.get("BLD2KPT_ID"), dataObject);
                // Written right away; the returned DataObject goes back to the caller and into the
                // next entry.
                dataObject = SyMUtil.getPersistence().update(dataObject);
            }
            else {
                logger.log(Level.INFO, "{0} : {1} :: BLDtoKPT is already updated - numeric password", new Object[]{sourceClass, sourceMethod});
                // With a blank protector id nothing more is done for an existing mapping; only the
                // drive-row change stays pending in the DataObject for the caller's update.
                if (jsonObject.get("key_protector_id") != null && !jsonObject.getString("key_protector_id").equalsIgnoreCase("")) {

                    DataObject recoveryDO = bitLockerDataProvider.getRecoveryDetails(bldKPTId, jsonObject.getString("key_protector_id"));
                    if (!recoveryDO.isEmpty()) {
                        logger.log(Level.INFO, "{0} : {1} :: Recovery key is going to update", new Object[]{sourceClass, sourceMethod});
                        Row recoveryRow = recoveryDO.getFirstRow("BLMRecoveryKeyDetail");

                        // When recovery_password is absent, the stored key is kept but both
                        // DataObjects are still written below.
                        if (jsonObject.has("recovery_password")) {
                            if (jsonObject.get("recovery_password") != null && !jsonObject.get("recovery_password").toString().trim().isEmpty()) {
                                String recoveryKey = (String) jsonObject.get("recovery_password");
                                recoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 9);
                                // A blank decryption leaves the stored key as it is, unlike
                                // setRecoveryDetailRow, which writes "000000" for a new row.
                                if (recoveryKey.trim().isEmpty()) {
                                    logger.log(Level.INFO, "{0} : {1} :: unable to decrypt the Recovery key so Recovery key not updated",
                                            new Object[]{sourceClass, sourceMethod});
                                }
                                else {
                                    if (BitLockerBeanUtil.validateRecoveryKey(recoveryKey)) {
                                        recoveryRow.set("RECOVERY_KEY", recoveryKey);
                                        recoveryRow.set("ENC_STATUS", false);
                                        recoveryRow.set("MODIFIED_TIME", System.currentTimeMillis());
                                        recoveryDO.updateRow(recoveryRow);
                                        logger.log(Level.INFO, "{0} : {1} :: Recovery key is updated successfully {2}",
                                                new Object[]{sourceClass, sourceMethod, jsonObject.has("recovery_password")});
                                    }
                                    else {
                                        logger.log(Level.INFO, "{0} : {1} :: Unable to decrypt the Recovery key so Recovery key not updated",
                                                new Object[]{sourceClass, sourceMethod});
                                    }
                                }
                            }
                            else {
                                logger.log(Level.INFO, "{0} : {1} :: Recovery key is not update in the table as param is empty",
                                        new Object[]{sourceClass, sourceMethod});
                            }
                        }
                        // The drive-row DataObject is written first, then the recovery DataObject,
                        // whose persisted result becomes the return value.
                        SyMUtil.getPersistence().update(dataObject);
                        dataObject = SyMUtil.getPersistence().update(recoveryDO);
                    }
                    else {
                        logger.log(Level.INFO, "{0} : {1} :: Recovery key going to add", new Object[]{sourceClass, sourceMethod});
                        // The mapping exists but this protector has no detail row, so a new one is
                        // linked to the existing mapping id.
                        dataObject = setRecoveryDetailRow(jsonObject, bldKPTId, dataObject);
                        dataObject = SyMUtil.getPersistence().update(dataObject);
                    }
                }
            }
            boolean recoveryKeyPosted = false;
            String recoveryKey;
            // Decrypted again on its own so the alert depends only on whether the posted key is
            // valid, not on which branch stored it. Example: a key that decrypts to blank raises
            // no alert, even though a new row was stored with "000000".
            if (jsonObject.has("recovery_password") && (jsonObject.get("recovery_password") != null && !jsonObject.get("recovery_password").toString().trim().isEmpty())) {
                recoveryKey = (String) jsonObject.get("recovery_password");
                recoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 9);
                recoveryKeyPosted = !recoveryKey.trim().isEmpty() && BitLockerBeanUtil.validateRecoveryKey(recoveryKey);
            }
            // The drive letter is needed only for the alert text; when the entry lacks it, the
            // stored letter of the drive is used.
            if (!jsonObject.has("drive_letter")) {
                jsonObject.put("drive_letter", bitLockerDataProvider.getDriveLetter((Long)bldId));
            }

            String keyProtectorId = jsonObject.getString("key_protector_id");
            // An empty letter becomes "Unknown". The alert argument joins letter and protector id
            // with "@@@", so letter C: and protector K give "C:@@@K".
            String driveLetter = !jsonObject.getString("drive_letter").equals("") ? jsonObject.optString("drive_letter") : "Unknown";
            // Alerts are raised only for a non-zero resource id and a valid posted key.
            if(resourceID != 0L && recoveryKeyPosted) {
                Object remarksArgs = driveLetter + "@@@" + keyProtectorId;
                String strRemarks = "blm.alert.RECOVERY_KEY_ADDED";
                AlertsUtil.getInstance().addAlert(BLMAlertConstants.RECOVERYKEY_ADDED, strRemarks, remarksArgs, resourceID, null);
            }

            return dataObject;
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception :", e);
            String keyProtectorId = jsonObject.getString("key_protector_id");
            Object remarksArgs = ResourceDataProvider.getResourceName(resourceID) + "@@@" + keyProtectorId;
            String strRemarks = "blm.alert.RECOVERY_KEY_ADDED_FAILED";
            AlertsUtil.getInstance().addAlert(BLMAlertConstants.RECOVERYKEY_ADDED_FAILED, strRemarks, remarksArgs, resourceID, null);
            throw e;
        }
    }

    /**
     * Moves the stored recovery key of one protector of one resource into
     * BLMRecoveryKeyDetailAudit. For each row the provider's query returns, it deletes the live
     * row and raises a removed alert. Keys stored encrypted are decrypted with the crypto API and
     * copied only if valid. Plain keys are copied as they are, and rows holding "000000" are
     * deleted without an audit copy. Returns true when all rows were handled; exceptions are
     * logged and rethrown.
     */
    public Boolean auditRecoveryKeyData(JSONObject jsonObject) throws Exception {
        String sourceMethod = "auditRecoveryKeyData";
        Boolean isProcessed = false;
        SelectQuery selectQuery = null;
        DataObject recoveryDO = new WritableDataObject();
        Connection connection = null;
        DataSet dataSet = null;
        long resourceId;
        String driveLetter = null;
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        try {
            // Reads the resource id from the "resouce_id" member, so the caller must supply it
            // under that exact name.
            resourceId = Long.parseLong(jsonObject.getString("resouce_id"));

            selectQuery = new BitLockerDataProvider().getRecoveryDetail(resourceId, jsonObject.getString("kp_id"));
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);

            // One timestamp serves as MODIFIED_TIME for all audit rows of this call, while
            // CREATED_TIME keeps each live row's value.
            Long time = System.currentTimeMillis();
            while (dataSet.next()) {

                driveLetter = (String) dataSet.getValue("DRIVE_LETTER");

                Row recoveryAuditRow = new Row("BLMRecoveryKeyDetailAudit");

                Boolean encStatus = (Boolean) dataSet.getValue("ENC_STATUS");
                String recoveryKey = (String) dataSet.getValue("RECOVERY_KEY");
                // Rows holding "000000" get no audit copy but are still deleted and alerted below.
                if (!recoveryKey.equals("000000")) {
                    if(encStatus) {
                        String recKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 8);
                        if (BitLockerBeanUtil.validateRecoveryKey(recKey)) {

                            recoveryAuditRow.set("RECOVERY_KEY", recKey);
                            recoveryAuditRow.set("RESOURCE_ID", resourceId);
                            recoveryAuditRow.set("PERSISTENT_VOLUME_ID", dataSet.getValue("PERSISTENT_VOLUME_ID") == null ? "" : dataSet.getValue("PERSISTENT_VOLUME_ID"));
                            recoveryAuditRow.set("DRIVE_ID", dataSet.getValue("DEVICE_ID"));
                            recoveryAuditRow.set("KEY_PROTECTOR_ID", dataSet.getValue("KEY_PROTECTOR_ID"));
                            recoveryAuditRow.set("CREATED_TIME", dataSet.getValue("CREATED_TIME"));
                            recoveryAuditRow.set("MODIFIED_TIME", time);
                            recoveryAuditRow.set("DRIVE_LETTER", dataSet.getValue("DRIVE_LETTER"));
                            recoveryAuditRow.set("DEVICE_INSTANCE_PATH", dataSet.getValue("DEVICE_INSTANCE_PATH"));
                            recoveryAuditRow.set("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
                            recoveryAuditRow.set("RESOURCE_REMOVED_TIME", dataSet.getValue("RESOURCE_REMOVED_TIME"));
                            recoveryAuditRow.set("ENC_STATUS", false);
                            recoveryDO.addRow(recoveryAuditRow);
                            logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Recovery Key moved to audit table! {4}", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                        }
                        else {
                            logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Existing data is empty or corrupted,recovery key not moved to audit table! {4}", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                        }
                    }
                    else {
                        recoveryAuditRow.set("RECOVERY_KEY", recoveryKey);
                        recoveryAuditRow.set("RESOURCE_ID", resourceId);
                        recoveryAuditRow.set("PERSISTENT_VOLUME_ID", dataSet.getValue("PERSISTENT_VOLUME_ID") == null ? "" : dataSet.getValue("PERSISTENT_VOLUME_ID"));
                        recoveryAuditRow.set("DRIVE_ID", dataSet.getValue("DEVICE_ID"));
                        recoveryAuditRow.set("KEY_PROTECTOR_ID", dataSet.getValue("KEY_PROTECTOR_ID"));
                        recoveryAuditRow.set("CREATED_TIME", dataSet.getValue("CREATED_TIME"));
                        recoveryAuditRow.set("MODIFIED_TIME", time);
                        recoveryAuditRow.set("DRIVE_LETTER", dataSet.getValue("DRIVE_LETTER"));
                        recoveryAuditRow.set("DEVICE_INSTANCE_PATH", dataSet.getValue("DEVICE_INSTANCE_PATH"));
                        recoveryAuditRow.set("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
                        recoveryAuditRow.set("RESOURCE_REMOVED_TIME", dataSet.getValue("RESOURCE_REMOVED_TIME"));
                        recoveryAuditRow.set("ENC_STATUS", false);
                        recoveryDO.addRow(recoveryAuditRow);
                        logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Recovery Key moved to audit table! {4}", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                    }
                }
                // Deletes the live row whether or not an audit copy was made, so an encrypted key
                // that fails validation is dropped without being audited.
                SyMUtil.getPersistence().delete(
                        new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID"),
                                dataSet.getValue("RECOVERY_KEY_ID"), QueryConstants.EQUAL));
                // From here on resourceId holds the row's own RESOURCE_ID, which the alert uses;
                // audit rows built in later iterations take this value as well.
                resourceId = (Long) dataSet.getValue("RESOURCE_ID");
                if (resourceId > 0) {
                    // "--" stands in for a missing drive letter in the alert arguments.
                    driveLetter = dataSet.getValue("DRIVE_LETTER") == null ? "--" : dataSet.getValue("DRIVE_LETTER") + "";
                }


                String keyProtectorId = dataSet.getValue("KEY_PROTECTOR_ID") + "";
                Object remarksArgs = driveLetter + "@@@" + keyProtectorId;
                String strRemarks = "blm.alert.RECOVERY_KEY_REMOVED";
                AlertsUtil.getInstance().addAlert(BLMAlertConstants.RECOVERYKEY_REMOVED, strRemarks, remarksArgs, resourceId, null);


            }
            // Audit rows are written together after the loop, whereas the live-row deletes above
            // run one row at a time.
            SyMUtil.getPersistence().update(recoveryDO);
            isProcessed = true;

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception :", e);
            isProcessed = false;
            throw e;
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception in closing connection ", ex);
            }
        }
        return isProcessed;
    }

    /**
     * Keeps the stored drives that appear in the posted BitLocker array and deletes the rest.
     * Example: stored {A:10, B:11} and posted device ids A and C return {A:10}, and drive B is
     * deleted through the provider. With an empty posted array or no stored drives, it deletes
     * nothing and returns an empty map. Posted ids are trimmed before matching, but stored keys
     * are compared as they are.
     */
    private HashMap<String, Long> deleteExistingDriveDataForResource
            (Long resourceId, JSONArray blmJsonArray, HashMap<String, Long> driveMap) throws Exception {
        HashMap<String, Long> resultDriveMap = new HashMap<String, Long>();
        String sourceMethod = "deleteExistingDriveDataForResource";
        logger.log(Level.INFO, "{0} : {1} :: Invoked.", new Object[]{sourceClass, sourceMethod});
        if (blmJsonArray != null && blmJsonArray.length() > 0 && driveMap.size() > 0) {
            JSONObject jsonObjectBLM;
            Set<String> driveSet = new HashSet<>();
            List<String> removeDriveList = new ArrayList<String>();

            for (int index = 0; index < blmJsonArray.length(); index++) {
                jsonObjectBLM = (JSONObject) blmJsonArray.get(index);
                String deviceIDJSON = jsonObjectBLM.getString("device_id");
                driveSet.add(deviceIDJSON.trim());
            }

            for (String driveID : driveMap.keySet()) {
                if (driveSet.contains(driveID)) {
                    resultDriveMap.put(driveID, driveMap.get(driveID));
                } else {
                    removeDriveList.add(driveID);
                }
            }
            if (!removeDriveList.isEmpty()) {
                logger.log(Level.INFO, "{0} : {1} :: Deletion of corresponding record to resourceID: {2} driveId: {3}",
                        new Object[]{sourceClass, sourceMethod, resourceId, removeDriveList});
                new BitLockerDataProvider().deleteResourceDriveDetails(resourceId, removeDriveList);
            }
        }
        return resultDriveMap;
    }

    /**
     * Applies a posted BitLocker array to the drive, status, auto-unlock and available-protector
     * tables, all held in one DataObject that a single update writes at the end. Stored drives
     * missing from the post are deleted first, the remaining ones are refreshed and new ones are
     * added. Nothing happens for a null or empty array.
     */
    private void syncBitLockerStatusWithDB(Long resourceId, JSONArray blmJsonArray, HashMap<String, Long> driveMap, Long customerID) throws Exception {
        JSONObject jsonObjectBLM;
        DataObject dataObject = null;
        Object bldKey = null;
        Long time = 0L;
        boolean isModify = false;
        String sourceMethod = "syncBitLockerStatusWithDB";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});

        if (blmJsonArray != null && blmJsonArray.length() > 0) {

            // From here driveMap holds only the stored drives that are present in the post.
            driveMap = deleteExistingDriveDataForResource(resourceId, blmJsonArray, driveMap);
            Set<Long> existingBldIds = new HashSet<>(driveMap.values());
            // Loaded for the kept drives so addOrUpdateBLStatus can find and update their existing
            // BitLockerStatus rows in memory.
            dataObject = new BitLockerDataProvider().getBLStatusForDrive(existingBldIds);
            logger.log(Level.FINEST, "{0} : {1} :: Deleted drive data currently not existing in resource.",
                    new Object[]{sourceClass, sourceMethod});

            // One timestamp for every drive in the post, stored as each status row's UPDATED_TIME.
            time = System.currentTimeMillis();
            for (int index = 0; index < blmJsonArray.length(); index++) {
                bldKey = null;
                BitlockerDriveBean bitlockerDriveBean = new BitlockerDriveBean();

                jsonObjectBLM = (JSONObject) blmJsonArray.get(index);
                jsonObjectBLM.put("blm_updated_time", time);
                bitlockerDriveBean.setDeviceID(jsonObjectBLM.getString("device_id"));
                bitlockerDriveBean.setDriveLetter(jsonObjectBLM.getString("drive_letter"));
                bitlockerDriveBean.setDeviceInstancePath(jsonObjectBLM.getString("dip"));
                bitlockerDriveBean.setResourceID(resourceId);
                bitlockerDriveBean.setCustomerID(customerID);


                // Entries with a blank device id are skipped; the getString calls above already
                // throw for an entry missing device_id, drive_letter or dip.
                if (jsonObjectBLM == null || bitlockerDriveBean.getDeviceID() == null || (bitlockerDriveBean.getDeviceID().trim()).equalsIgnoreCase("")) {
                    continue;
                }

                // A known drive keeps its BLD_ID and its row is updated; whether its status row is
                // then updated or added depends on whether the DataObject holds rows.
                if (driveMap.containsKey(bitlockerDriveBean.getDeviceID())) {
                    bldKey = driveMap.get(bitlockerDriveBean.getDeviceID());
                    bitlockerDriveBean.setBldID((Long) bldKey);
                    dataObject = addOrUpdateBitlockerDriveDO(dataObject, bitlockerDriveBean);
                    if (dataObject == null || dataObject.isEmpty()) {
                        isModify = false;
                        logger.log(Level.FINEST, "{0} : {1} :: add drive status data.", new Object[]{sourceClass, sourceMethod});
                    } else {
                        isModify = true;
                        logger.log(Level.FINEST, "{0} : {1} :: drive data updation.", new Object[]{sourceClass, sourceMethod});
                    }
                } else {
                    // A new drive gets a new row, and its BLD_ID is read back from that row so the
                    // status row can reference it.
                    isModify = false;
                    dataObject = addOrUpdateBitlockerDriveDO(dataObject, bitlockerDriveBean);

                    Criteria criteria = new Criteria(new Column("BitLockerDrive", "DEVICE_ID"), jsonObjectBLM.optString("device_id"), QueryConstants.EQUAL);
                    Row bld = dataObject.getRow("BitLockerDrive", criteria);
                    bldKey = bld.get("BLD_ID");
                    logger.log(Level.FINEST, "{0} : {1} :: add drive data.", new Object[]{sourceClass, sourceMethod});
                }

                if (bldKey != null) {
                    // bldKey stays null only if neither branch produced an id; no status row is
                    // written for that drive then.
                    dataObject = addOrUpdateBLStatus(jsonObjectBLM, dataObject, bldKey, isModify);
                }
            }

            if (dataObject != null && !dataObject.isEmpty()) {
                SyMUtil.getPersistence().update(dataObject);
            }
        }
    }

    /**
     * Writes one drive's BitLockerStatus row and rebuilds its BLMAutoUnlock and
     * BLMAvailableKeyProtector rows from the JSON. When isModify is false, a new status row is
     * added. When it is true, the status row is found by BLD_ID in the DataObject and updated, or
     * added if absent. In modify mode the old auto-unlock and available-protector rows are deleted
     * first, so the stored sets follow the latest post instead of growing.
     */
    private DataObject addOrUpdateBLStatus(JSONObject jsonObject, DataObject dataObject, Object bldID, boolean isModify) throws DataAccessException, JSONException {
        Row blsRow;
        JSONArray keys;
        String sourceMethod = "addOrUpdateBLStatus";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        // The caller passes false for drives that are new or when its DataObject was empty.
        if (!isModify) {
            blsRow = new Row("BitLockerStatus");
            blsRow.set("BLD_ID", bldID);
            dataObject.addRow(setBitLockerStatusRow(jsonObject, blsRow));
        } else {
            blsRow = dataObject.getRow("BitLockerStatus", new Criteria(Column.getColumn("BitLockerStatus", "BLD_ID"), bldID, QueryConstants.EQUAL));
            if (blsRow != null) {
                dataObject.updateRow(setBitLockerStatusRow(jsonObject, blsRow));
            } else {
                Row row;
                logger.log(Level.INFO, "{0} : {1} :: drive not having status detail:: ",
                        new Object[]{sourceClass, sourceMethod, bldID});
                row = new Row("BitLockerStatus");
                row.set("BLD_ID", bldID);
                blsRow = setBitLockerStatusRow(jsonObject, row);
                dataObject.addRow(blsRow);
            }
        }

        //delete existing autounlock data
        if (isModify)
            dataObject.deleteRows("BLMAutoUnlock", new Criteria(Column.getColumn("BLMAutoUnlock", "BS_ID"), blsRow.get("BS_ID"), QueryConstants.EQUAL));

        // An auto-unlock row is added only when auto-unlock is enabled and the protector id is
        // non-empty and differs from the all-zero GUID literal; getBoolean throws if
        // is_autounlock_enabled is absent.
        if (jsonObject.getBoolean("is_autounlock_enabled")
                && jsonObject.get("autounlock_key_protector_id") != null
                && !jsonObject.getString("autounlock_key_protector_id").isEmpty()
                && !jsonObject.getString("autounlock_key_protector_id").trim().equalsIgnoreCase("{00000000-0000-0000-0000-000000000000}")) {
            Row autoUnlockRow = new Row("BLMAutoUnlock");
            autoUnlockRow.set("BS_ID", blsRow.get("BS_ID"));
            autoUnlockRow.set("AUTOUNLOCK_KEY", jsonObject.optString("autounlock_key_protector_id", "{00000000-0000-0000-0000-000000000000}"));
            dataObject.addRow(autoUnlockRow);
        }

        if (isModify) dataObject.deleteRows("BLMAvailableKeyProtector", new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), blsRow.get("BLD_ID"), QueryConstants.EQUAL));
        // getJSONArray throws when available_key_protectors is missing, so each status entry must
        // carry it, even if empty. Each element becomes one row, and optInt yields 0 for elements
        // that are not numbers.
        keys = jsonObject.getJSONArray("available_key_protectors");
        if (keys != null && keys.length() > 0) {
            for (int i = 0; i < keys.length(); i++) {
                Row availableKPTRow = new Row("BLMAvailableKeyProtector");
                availableKPTRow.set("BLD_ID", blsRow.get("BLD_ID"));
                availableKPTRow.set("KPT_ID", keys.optInt(i));
                dataObject.addRow(availableKPTRow);
            }
        }
        return dataObject;
    }

    /**
     * Copies status fields into the row, with defaults for missing members. VOLUME_TYPE defaults
     * to 1, PROTECTION_STATUS to 2, DRIVE_FORMAT and DRIVE_SIZE_UNIT to "Unknown", other numbers
     * to 0 and IS_AUTOUNLOCK_ENABLED to false. UPDATED_TIME takes the current time when
     * blm_updated_time is absent.
     */
    public Row setBitLockerStatusRow(JSONObject jsonObject, Row blsRow) {
        logger.info(sourceClass + " : " + "setBitLockerStatusRow" + ":: " + "invoked");
        blsRow.set("VERSION", jsonObject.optInt("version", 0));
        String driveLetter = jsonObject.optString("drive_letter");


        // Empty letters are stored as "--", so the status row always carries a non-empty letter.
        blsRow.set("DRIVE_LETTER", driveLetter.isEmpty() ? "--" : driveLetter);
        blsRow.set("PERSISTENT_VOLUME_ID", jsonObject.optString("persistent_volume_id", ""));
        blsRow.set("VOLUME_TYPE", jsonObject.optInt("volume_type", 1));
        int encPerCalc = 0;

        // A reported 100 percent counts as 100 only when conversion_status is 1 and is lowered to
        // 99 otherwise. Example: percentage 100 with conversion_status 2 stores 99, while
        // percentage 57 is stored as 57 whatever the status.
        if (jsonObject.optInt("encryption_percentage", 0) == 100) {
            encPerCalc = jsonObject.optInt("conversion_status", 0) == 1 ? 100 : 99;
        } else {
            encPerCalc = jsonObject.optInt("encryption_percentage", 0);
        }

        blsRow.set("ENCRYPTION_PERCENTAGE", encPerCalc);
        blsRow.set("DRIVE_FORMAT", jsonObject.optString("drive_format", "Unknown"));
        blsRow.set("DRIVE_SIZE", jsonObject.optLong("drive_size_in_bytes", 0));
        blsRow.set("DRIVE_SIZE_UNIT", jsonObject.optString("drive_size", "Unknown"));
        blsRow.set("PROTECTION_STATUS", jsonObject.optInt("protection_status", 2));
        blsRow.set("DRIVE_TYPE", jsonObject.optInt("drive_type", 0));
        blsRow.set("ENCRYPTION_STATUS", jsonObject.optInt("conversion_status", 0));
        blsRow.set("ENCRYPTION_METHOD", jsonObject.optInt("encryption_method", 0));
        blsRow.set("ENCRYPTION_FLAG_ID", jsonObject.optInt("encryption_flags", 0));
        blsRow.set("LOCK_STATUS", jsonObject.optInt("lock_status", 0));
        blsRow.set("IS_AUTOUNLOCK_ENABLED", jsonObject.optBoolean("is_autounlock_enabled",false));
        blsRow.set("UPDATED_TIME", jsonObject.optLong("blm_updated_time", System.currentTimeMillis()));
        return blsRow;
    }

    /**
     * Replaces the BitLocker policy assignments of a resource with the posted policy_id list. The
     * resource id is read directly from resource_id, not resolved by computer name, and remarks is
     * stored on every new row. Exceptions are logged only.
     */
    public void addOrUpdateComputerPolicyDetails(String strBuf, Long customerId) {
        String sourceMethod = "addOrUpdateComputerPolicyDetails";
        try {
            JSONObject jsonObject = SyMUtil.convertStringToJSONObject(strBuf);
            // Adding information to resource BitLocker policy table
            JSONArray policyArray = jsonObject.getJSONArray("policy_id");
            Long resourceID = Long.parseLong(jsonObject.getString("resource_id"));
            String remarks = jsonObject.getString("remarks");
            addOrUpdateResourcePolicy(policyArray, resourceID, remarks, customerId);

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
    }

    /**
     * Deletes the resource's current BitLocker assignments, then adds one ResourcePolicy row for
     * each posted id that names a BitLocker policy. Example: posted ["5","7"], where only 7 is a
     * BitLocker policy, yields a single row for 7.
     */
    private void addOrUpdateResourcePolicy(JSONArray policyArray, Long resourceID, String remarks, long customerId) throws DataAccessException, JSONException {
        // Existing BitLocker assignments are removed first, so an empty list just clears them.
        deleteExistingResourcePolicies(resourceID, customerId);
        DataObject resourcePolicyDO = SyMUtil.getPersistence().constructDataObject();
        for (int i = 0; i < policyArray.length(); i++) {
            // A non-numeric id throws NumberFormatException, which the caller logs; assignments
            // already deleted above stay deleted.
            long policyId = Long.parseLong(policyArray.getString(i));
            Row row = getResourcePolicyRow(policyId, resourceID, remarks);
            if (row != null) {
                if (checkBitLockerPolicy(policyId)) {
                    resourcePolicyDO.addRow(row);
                }
            }
        }
        SyMUtil.getPersistence().add(resourcePolicyDO);
    }

    /**
     * Removes every BitLocker policy assignment of the resolved resource; the id comes from
     * resource_id or from the computer and domain name lookup.
     */
    public void deleteComputerPolicyDetails(String strBuff, Long customerID) {
        JSONObject jsonObject = null;
        try {
            jsonObject = SyMUtil.convertStringToJSONObject(strBuff);

            Long resourceID = Long.parseLong(getResourceIdUsingCompDomain(jsonObject, customerID));
            deleteExistingResourcePolicies(resourceID, customerID);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "BitLockerHandler : deleteComputerPolicyDetails :: Exception : ", ex);
        }
    }


    /**
     * New assignment row with status id 1 and the current time as APPLIED_TIME.
     */
    private Row getResourcePolicyRow(Long policyID, Long resourceID, String remarks) {
        Row row = new Row("ResourcePolicy");
        row.set("RESOURCE_ID", resourceID);
        row.set("POLICY_ID", policyID);
        row.set("STATUS_ID", 1);
        row.set("REMARKS", remarks);
        row.set("APPLIED_TIME", System.currentTimeMillis());
        return row;
    }

    /**
     * True only when a Policy row exists with this id and POLICY_TYPE "BitLocker"; a failed lookup
     * is logged and counts as false, so the policy is skipped.
     */
    private boolean checkBitLockerPolicy(Long policyID) {
        String sourceMethod = "checkBitLockerPolicy";
        try {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
            Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            DataObject policyAvailableDO = SyMUtil.getPersistence().get("Policy", policyCriteria);
            return (!policyAvailableDO.isEmpty());

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
        return false;
    }

    /**
     * True when BLMResourceDetail marks the resource as available; false when no such row exists
     * or the lookup fails.
     */
    private boolean checkBitLockerAvailability(Long resourceID) {
        String sourceMethod = "checkBitLockerAvailability";
        try {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
            Criteria blmAvailableCriteria = new Criteria(Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            blmAvailableCriteria = blmAvailableCriteria.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
            DataObject blmAvailableDO = SyMUtil.getPersistence().get("BLMResourceDetail", blmAvailableCriteria);
            return (!blmAvailableDO.isEmpty());

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
        return false;
    }

    /**
     * One delete query narrowed through inner joins. It removes ResourcePolicy rows of this
     * resource only when the resource belongs to the customer, the policy is mapped to the same
     * customer and the policy type is "BitLocker", so other policy types stay. Failures are logged
     * and swallowed, and the caller continues either way.
     */
    private void deleteExistingResourcePolicies(Long resourceID, Long customerId) {
        try {
            logger.log(Level.INFO, "{0} : deleteExistingResourcePolicies :: invoked", sourceClass);
            Criteria criteria = new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
            DeleteQuery deleteQuery = new DeleteQueryImpl("ResourcePolicy");
            deleteQuery.addJoin(new Join("ResourcePolicy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("ResourcePolicy", "Resource",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "BitLockerHandler : deleteExistingResourcePolicies :: Exception : ", ex);
        }
    }

    /**
     * Customer-wide variant that removes the BitLocker assignments of each resource of the
     * customer whose BLMResourceDetail row has IS_AVAILABLE false. Resources without a
     * BLMResourceDetail row fall out of the inner join and keep their assignments.
     */
    private void deleteAllBLMNotAvailableResourcePolicies(Long customerId) {
        try {
            logger.info(sourceClass + " : " + "deleteAllBLMNotAvailableResourcePolicies" + ":: " + "invoked");
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), false, QueryConstants.EQUAL));
            DeleteQuery deleteQuery = new DeleteQueryImpl("ResourcePolicy");
            deleteQuery.addJoin(new Join("ResourcePolicy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("ResourcePolicy", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + "deleteAllBLMNotAvailableResourcePolicies" + ":: " + "Exception : ", ex);
        }
    }

    /**
     * Records an error report from a computer: it raises an error alert, passes the report on for
     * tracking, and upserts the resource's ResToBLMErrorStatus row with the posted action, remarks
     * and current time. Failures are logged and swallowed despite the declared exception.
     */
    public void addOrUpdateBLMErrorCodeDetails(JSONObject jsonObject, Long customerID) throws DataAccessException {
        Long resourceId = 0L;
        String resource = null;
        DataObject dataObject = null;
        try {
            resource = getResourceIdUsingCompDomain(jsonObject, customerID);
            resourceId = Long.parseLong(resource);
            String remarks = jsonObject.getString("description");
            String action = jsonObject.get("action") + "";
            remarks = remarks == null ? "Unknown" : remarks;
            // Remarks take the form "action - description": action 3 with description "TPM not
            // ready" gives "3 - TPM not ready". The result is then cut to its first 1900
            // characters.
            remarks = action + " - " + remarks;
            if (remarks.length() > 1900) {
                remarks = remarks.substring(0, 1900);
            }

            // The alert is skipped for resource id 0, but the tracking call and the status upsert
            // below still run.
            if(resourceId != 0L) {
                String strRemarks = "blm.alert.ERROR_DETAILS";
                AlertsUtil.getInstance().addAlert(BLMAlertConstants.BLM_ERROR_CODE, strRemarks, remarks, resourceId, null);
            }

            new BitLockerBeanUtil().meTrackBLMErrorDetails(jsonObject, customerID);

            Criteria criteria = new Criteria(Column.getColumn("ResToBLMErrorStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);

            dataObject = DataAccess.get("ResToBLMErrorStatus", criteria);
            // Only the first existing status row of the resource is updated, so each resource
            // carries one current error status.
            if (dataObject.isEmpty()) {
                Row row = new Row("ResToBLMErrorStatus");
                row.set("RESOURCE_ID", resourceId);
                row.set("STATUS", jsonObject.get("action"));
                row.set("REMARKS", remarks);
                row.set("POSTED_TIME", System.currentTimeMillis());
                dataObject.addRow(row);
            } else {
                Row row = dataObject.getFirstRow("ResToBLMErrorStatus");
                row.set("RESOURCE_ID", resourceId);
                row.set("STATUS", jsonObject.get("action"));
                row.set("REMARKS", remarks);
                row.set("POSTED_TIME", System.currentTimeMillis());
                dataObject.updateRow(row);
            }
            dataObject = SyMUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "BitLockerHandler : addOrUpdateBLMErrorCodeDetails :: Exception : ", e);
        }
    }

    /**
     * Removes the pending BLMChangeRecoveryKey entry that matches resource, drive id and drive
     * letter, scoped to the customer through a join on Resource. It then regenerates the
     * change-recovery-key JSON for the customer, which runs even when the delete was skipped for
     * resource id 0.
     */
    public void removeChangeRecKeyEntry(JSONObject jsonObject, Long customerID) throws DataAccessException {
        long resourceID = 0;
        String resource = null;
        String driveId = null;
        String driveLetter = null;

        Criteria criteria = null;
        try {
            resource = getResourceIdUsingCompDomain(jsonObject, customerID);
            resourceID = Long.parseLong(resource);

            driveId = jsonObject.getString("drive_id");
            driveLetter = jsonObject.getString("drive_letter");

            // The delete runs only for a non-zero resource id; a missing drive_id or drive_letter
            // already throws from getString above.
            if (resourceID != 0 && driveId != null && driveLetter != null) {
                criteria = new Criteria(Column.getColumn("BLMChangeRecoveryKey", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_ID"), driveId, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_LETTER"), driveLetter, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

                DeleteQuery deleteQuery = new DeleteQueryImpl("BLMChangeRecoveryKey");
                deleteQuery.addJoin(new Join("BLMChangeRecoveryKey", "Resource",
                        new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                deleteQuery.setCriteria(criteria);
                SyMUtil.getPersistence().delete(deleteQuery);

            }
            new BitLockerBeanUtil().generateChangeRecoveryKeyJSON(customerID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "BitLockerHandler : removeChangeRecKeyEntry :: Exception : ", e);
        }
    }

    /**
     * Returns the resource id as a string. A non-empty posted resource_id is used as is. Otherwise
     * a Computer built from computer_name, domain_name, unique_value and OS_PLATFORM is resolved
     * through SoMCoreUtil. Example: {"resource_id":"301"} returns "301" with no lookup. Empty
     * names are logged but the lookup still runs with them, and callers parse the result with
     * Long.parseLong.
     */
    private String getResourceIdUsingCompDomain (JSONObject jsonObject, Long customerID) throws Exception{
            String resource = null;
            String computerName = null;
            String domainName = null;
            String uniqueValue = null;
            Integer osPlatForm = null;
            String sourceMethod = "getResourceIdUsingCompDomain";
            if (jsonObject.has("resource_id")) {
                resource = jsonObject.getString("resource_id");
            }
            if (jsonObject.has("computer_name")) {
                computerName = jsonObject.getString("computer_name");
            }
            if (jsonObject.has("domain_name")) {
                domainName = jsonObject.getString("domain_name");
            }
            if (jsonObject.has("unique_value")) {
                uniqueValue = jsonObject.getString("unique_value");
            }
            if (jsonObject.has("OS_PLATFORM")) {
                osPlatForm = jsonObject.optInt("OS_PLATFORM");
            }
            // A blank resource_id counts as absent and falls through to the name lookup.
            if (resource == null || resource.equalsIgnoreCase("")) {
                if (computerName == null || computerName.trim().equalsIgnoreCase("")
                        || domainName == null || domainName.trim().equalsIgnoreCase("")) {
                    logger.log(Level.SEVERE, "{0} : {1} :: Computer name or domain name is empty", new Object[]{sourceClass, sourceMethod});
                }
                Computer computerObj = new Computer(computerName, domainName, customerID, uniqueValue, osPlatForm);

                resource = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj).toString();

            }
            return resource;
    }

    /**
     * This method retrieves system resource id of a computer, If it's not available in DB, creates new row and return the
     * newly created resource id
     *
     * @param computerName System name
     * @param domainName Domain name
     * @param customerId customer id
     * @return returns computer resource id
     */
    @Deprecated
    public Long getComputerResourceId(String computerName, String domainName, Long customerId, String uniqueValue)
    {
        // Looks the computer up as resource type 1 and, when it is absent, creates the resource
        // row and returns its new id. Returns 0 if the lookup itself throws, and failures are only
        // logged.
        Long computerResourceId = 0L;
        Row resRow = null;
        String sourceMethod = "getComputerResourceId";
        try
        {
            computerResourceId = ResourceDataProvider.getResourceIdFromDB(computerName, domainName, 1, customerId, uniqueValue);
            if(computerResourceId == null) {
                logger.log(Level.WARNING, "{0} : {1} :: Resource not present in DB for name: {2} domain name: {3} resource type: {4} customerId: {5}",
                    new Object[] {sourceClass, sourceMethod, computerName, domainName, 1, customerId});
                // The same resource type 1 is passed to the lookup and to the row creation, so the
                // new row matches what the lookup searches for.
                resRow = SoMResourceDataPopulator.addOrUpdateResourceRow(computerName, domainName, 1, customerId, uniqueValue);
                computerResourceId = (Long) resRow.get("RESOURCE_ID");
            }
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception while obtaining system resource  from json {2}",
                    new Object[]{sourceClass, sourceMethod,ex});
        }
        return computerResourceId;
    }

    /**
     * This method checks whether resource data is present in UESQueueBitLockerInfoExtn
     * @param resourceId
     * @return true if data not present in UESQueueBitLockerInfoExtn else false
     */
     public boolean isComputerDataNotPresentInQueueDB(Long resourceId) {
         // True when no UESQueueBitLockerInfoExtn row exists for the resource; a failed lookup
         // returns false, the same answer as data being present.
         String sourceMethod = "isComputerDataNotPresentInQueueDB";
         try {
             Criteria criteria = new Criteria(Column.getColumn("UESQueueBitLockerInfoExtn", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
             DataObject queueDO = SyMUtil.getPersistence().get("UESQueueBitLockerInfoExtn", criteria);
             return queueDO.isEmpty();
         }
         catch (Exception ex) {
             logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while verifying UESQueueBitLockerInfoExtn entry for RES_ID : " + resourceId, ex);
         }
         return false;
     }

     /**
      * Upserts the resource's BLMResourceDetail and BLMResourceDetailsExtension rows from the
      * posted blm_details object and stamps both with one timestamp. Rows are written only when
      * the provider returns a non-empty DataObject for the resource; a null or empty result leads
      * to the warning branch with no write. Failures are logged and swallowed.
      */
     public void addOrUpdateBLMResourceDetails(JSONObject jsonObject, Long customerID) {
         DataObject dataObject = null;
         Row brdRow = null;
         Long time = 0L;
         Row brdExtRow = null;
         String sourceMethod = "addOrUpdateBLMResourceDetails";

         try{
             time = System.currentTimeMillis();
                 String resource = "";
                 long resourceID = 0L;
                 resource= getResourceIdUsingCompDomain(jsonObject, customerID);
                 resourceID = Long.parseLong(resource);

                 JSONObject jsonObjectBLM = jsonObject.getJSONObject("blm_details");

                 // A missing blm_details member already makes getJSONObject throw above; an empty
                 // object skips the write.
                 if(resourceID > 0 && jsonObjectBLM.length() > 0) {
                     dataObject = new BitLockerDataProvider().getBitLockerResourceDetails(resourceID, customerID);
                     jsonObjectBLM.put("resource_id", resourceID);
                     jsonObjectBLM.put("blm_updated_time", time);

                     // A null result is replaced by an empty DataObject, which skips the
                     // add-or-update block and leads to the warning below.
                     if(dataObject == null) {
                         dataObject = SyMUtil.getPersistence().constructDataObject();
                     }

                     // containsTable decides, table by table, whether to add a new row or update
                     // the one already loaded.
                     if(!dataObject.isEmpty()) {

                         if(!dataObject.containsTable("BLMResourceDetail")) {
                             brdRow = new Row("BLMResourceDetail");
                             dataObject.addRow(setBLMResourceDetailsRow(jsonObjectBLM, brdRow));
                         }
                         else {
                             brdRow = dataObject.getRow("BLMResourceDetail");
                             dataObject.updateRow(setBLMResourceDetailsRow(jsonObjectBLM, brdRow));
                         }

                         if(!dataObject.containsTable("BLMResourceDetailsExtension")) {
                             brdExtRow = new Row("BLMResourceDetailsExtension");
                             dataObject.addRow(setBLMResourceDetailsExtRow(jsonObjectBLM, brdExtRow));
                         }
                         else {
                             brdExtRow = dataObject.getRow("BLMResourceDetailsExtension");
                             dataObject.updateRow(setBLMResourceDetailsExtRow(jsonObjectBLM, brdExtRow));
                         }

                     }
                 }

             if (dataObject != null && !dataObject.isEmpty()) {
                 logger.log(Level.FINE, "{0} : {1} :: Data Object is not empty.", new Object[]{sourceClass, sourceMethod});
                 SyMUtil.getPersistence().update(dataObject);
                 logger.log(Level.INFO, "{0} : {1} :: Data Added to table successfully.", new Object[]{sourceClass, sourceMethod});
             } else {
                 logger.log(Level.WARNING, "{0} : {1} :: Data Object is empty.", new Object[]{sourceClass, sourceMethod});
             }

         } catch (Exception e) {
             logger.log(Level.SEVERE, "BitLockerHandler : addOrUpdateBLMResourceDetails :: Exception : ", e);
         }
     }

    /**
     * RESOURCE_ID comes from the value inserted by addOrUpdateBLMResourceDetails; missing flags
     * default to not available and to machine type 0.
     */
    private Row setBLMResourceDetailsRow(JSONObject jsonObject, Row brdRow) throws Exception {
        String sourceMethod = "setBLMResourceDetailsRow";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        brdRow.set("RESOURCE_ID", jsonObject.get("resource_id"));
        brdRow.set("IS_AVAILABLE", jsonObject.optBoolean("is_available", false));
        brdRow.set("DEVICE_TYPE", jsonObject.optInt("machine_type", 0));
        brdRow.set("UPDATED_TIME", jsonObject.optLong("blm_updated_time", System.currentTimeMillis()));
        return brdRow;
    }


    /**
     * GPO_SUPPORT is derived from a boolean: true maps to BLMConstants.GPO_INCOMPATIBLE, while
     * false or missing maps to GPO_COMPATIBLE. Other missing members default to 0 through optInt.
     */
    private Row setBLMResourceDetailsExtRow(JSONObject jsonObject, Row brdExtRow) throws Exception
    {
        logger.logp(Level.INFO, sourceClass, "setBLMResourceDetailsExtRow", "Invoked");
        brdExtRow.set("RESOURCE_ID", jsonObject.get("resource_id"));
        brdExtRow.set("OS_SUPPORT", jsonObject.optInt("is_os_support"));
        brdExtRow.set("GPO_SUPPORT", jsonObject.optBoolean("is_blm_affecting_gpo_available") ? BLMConstants.GPO_INCOMPATIBLE : BLMConstants.GPO_COMPATIBLE);
        brdExtRow.set("TPM_STATUS", jsonObject.optInt("tpm_ownership"));
        brdExtRow.set("BIOS_TYPE",jsonObject.optInt("bios_mode"));
        brdExtRow.set("PREREQUISITE_STATUS",jsonObject.optInt("overall_prerequisites"));
        return brdExtRow;
    }

    /**
     * Deletes the resource's BLMResourceDetail row when the resource belongs to the customer.
     * Returns true once the delete query ran, even if it removed nothing, and false only when it
     * threw.
     */
    private boolean deleteBLMResourceDetailsRow(Long resourceID, Long customerID) {
        try{
            logger.info(sourceClass + " : " + "deleteBLMResourceDetailsRow" + ":: " + "invoked");

            Criteria criteria = new Criteria(Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

            DeleteQuery deleteQuery = new DeleteQueryImpl("BLMResourceDetail");
            deleteQuery.addJoin(new Join("BLMResourceDetail", "Resource",
                    new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            deleteQuery.setCriteria(criteria);
            SyMUtil.getPersistence().delete(deleteQuery);

            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + "deleteBLMResourceDetailsRow" + ":: " + "Exception : ", ex);
        }

        return false;
    }

    /**
     * Turns each row of the unused-recovery result into an audit copy on the given DataObject,
     * collects its RECOVERY_KEY_ID and BLD2KPT_ID, and raises a removed alert. Encrypted keys are
     * decrypted with the crypto API and copied only if valid, and plain keys are copied as they
     * are. Rows holding "000000" get no audit copy but are still collected and alerted. An
     * exception stops the loop and is logged, the partial results are still returned, and the data
     * set is closed here.
     */
    public Map auditRecoveryAuditDataNew(DataSet dataSet, Long resourceId, DataObject dataObject) {
        String sourceMethod = "auditRecoveryAuditDataNew";
        logger.log(Level.INFO, "Entered into : {0} : Method: {1}", new Object[]{
                sourceClass, sourceMethod});
        List recoveryKeyIds = new ArrayList();
        Set bld2kptIds = new HashSet();
        Map auditResult = new HashMap();
        String driveLetter = "";

        Long time = System.currentTimeMillis();
        try {
        while (dataSet.next()) {

            Row recoveryAuditRow = new Row("BLMRecoveryKeyDetailAudit");
            // Computed before the key checks so log messages show "--" for drives without a
            // letter.
            driveLetter = dataSet.getValue("DRIVE_LETTER") == null ? "--" : dataSet.getValue("DRIVE_LETTER") + "";
            Boolean encStatus = (Boolean) dataSet.getValue("ENC_STATUS");
            String recoveryKey = (String) dataSet.getValue("RECOVERY_KEY");
            if (!recoveryKey.equals("000000")) {
                if (encStatus) {
                    String recKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 8);
                    if (BitLockerBeanUtil.validateRecoveryKey(recKey)) {

                        recoveryAuditRow.set("RECOVERY_KEY", recKey);
                        recoveryAuditRow.set("RESOURCE_ID", resourceId);
                        recoveryAuditRow.set("PERSISTENT_VOLUME_ID", dataSet.getValue("PERSISTENT_VOLUME_ID") == null ? "" : dataSet.getValue("PERSISTENT_VOLUME_ID"));
                        recoveryAuditRow.set("DRIVE_ID", dataSet.getValue("DEVICE_ID"));
                        recoveryAuditRow.set("KEY_PROTECTOR_ID", dataSet.getValue("KEY_PROTECTOR_ID"));
                        recoveryAuditRow.set("CREATED_TIME", dataSet.getValue("CREATED_TIME"));
                        recoveryAuditRow.set("MODIFIED_TIME", time);
                        recoveryAuditRow.set("DRIVE_LETTER", dataSet.getValue("DRIVE_LETTER"));
                        recoveryAuditRow.set("DEVICE_INSTANCE_PATH", dataSet.getValue("DEVICE_INSTANCE_PATH"));
                        recoveryAuditRow.set("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
                        recoveryAuditRow.set("RESOURCE_REMOVED_TIME", dataSet.getValue("RESOURCE_REMOVED_TIME"));
                        recoveryAuditRow.set("ENC_STATUS", false);
                        dataObject.addRow(recoveryAuditRow);
                        logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Recovery Key moved to audit table!  {4} ", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                    } else
                    {
                        logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Existing data is empty or corrupted,recovery key not moved to audit table!  {4} ", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                    }
                }
                else {
                    recoveryAuditRow.set("RECOVERY_KEY", recoveryKey);
                    recoveryAuditRow.set("RESOURCE_ID", resourceId);
                    recoveryAuditRow.set("PERSISTENT_VOLUME_ID", dataSet.getValue("PERSISTENT_VOLUME_ID") == null ? "" : dataSet.getValue("PERSISTENT_VOLUME_ID"));
                    recoveryAuditRow.set("DRIVE_ID", dataSet.getValue("DEVICE_ID"));
                    recoveryAuditRow.set("KEY_PROTECTOR_ID", dataSet.getValue("KEY_PROTECTOR_ID"));
                    recoveryAuditRow.set("CREATED_TIME", dataSet.getValue("CREATED_TIME"));
                    recoveryAuditRow.set("MODIFIED_TIME", time);
                    recoveryAuditRow.set("DRIVE_LETTER", dataSet.getValue("DRIVE_LETTER"));
                    recoveryAuditRow.set("DEVICE_INSTANCE_PATH", dataSet.getValue("DEVICE_INSTANCE_PATH"));
                    recoveryAuditRow.set("CUSTOMER_ID", dataSet.getValue("CUSTOMER_ID"));
                    recoveryAuditRow.set("RESOURCE_REMOVED_TIME", dataSet.getValue("RESOURCE_REMOVED_TIME"));
                    recoveryAuditRow.set("ENC_STATUS", false);
                    dataObject.addRow(recoveryAuditRow);
                    logger.log(Level.INFO, "{0} : {1} :: resourceId {2} drive letter {3} Recovery Key moved to audit table! {4} ", new Object[]{sourceClass, sourceMethod, resourceId, driveLetter, dataSet.getValue("BLD2KPT_ID")});
                }
            }


            recoveryKeyIds.add(dataSet.getValue("RECOVERY_KEY_ID"));
            // Collected in a Set, so several keys under one mapping yield one BLD2KPT id.
            bld2kptIds.add(dataSet.getValue("BLD2KPT_ID"));

            // Recomputes the same letter for the alert; for a non-positive resource id, the value
            // from the top of the loop is used.
            if (resourceId > 0) {
                driveLetter = dataSet.getValue("DRIVE_LETTER") == null ? "--" : dataSet.getValue("DRIVE_LETTER") + "";
            }

            String keyProtectorId = dataSet.getValue("KEY_PROTECTOR_ID") + "";
            Object remarksArgs = driveLetter + "@@@" + keyProtectorId;
            String strRemarks = "blm.alert.RECOVERY_KEY_REMOVED";
            AlertsUtil.getInstance().addAlert(BLMAlertConstants.RECOVERYKEY_REMOVED, strRemarks, remarksArgs, resourceId, null);


        }
    } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while auditing the recovery keys", e);
        } finally {
        try {
            if (dataSet != null) {
                dataSet.close();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception in closing connection...", ex);
        }
    }
        // addDriveRecoveryKey reads these three keys: dataObject, list and bld2kptIds.
        auditResult.put("dataObject", dataObject);
        auditResult.put("list", recoveryKeyIds);
        auditResult.put("bld2kptIds", bld2kptIds);
        return auditResult;
      }
    /**
     * Adds a BitLockerDrive row for a new drive or blindly updates an existing one. With a BLD_ID
     * of 1 or more, updateBlindly merges a row that holds only the id, the customer and any
     * non-empty drive letter and instance path. Empty values thus leave the stored ones unchanged,
     * and the row is not read first. Otherwise a complete new row is added with device id,
     * resource, customer and letter.
     */
    private DataObject addOrUpdateBitlockerDriveDO(DataObject dataObject, BitlockerDriveBean bitlockerDriveBean)
            throws DataAccessException
    {
        logger.log(Level.INFO, "addOrUpdateBitlockerDriveDO :: Invoked");
        Row bldRow = new Row("BitLockerDrive");
        Long bldId = bitlockerDriveBean.getBldID();
        // Substitutes "--" for a null or empty path; the update branch writes it only when the
        // path is non-empty, so the substitute reaches only new rows.
        String dip = bitlockerDriveBean.getDeviceInstancePath()!= null && !bitlockerDriveBean.getDeviceInstancePath().isEmpty()?
                     bitlockerDriveBean.getDeviceInstancePath():"--";
        // Ids below 1 are treated as new drives, the same as a null id.
        if(bldId != null && bldId >= 1) {
            bldRow.set("BLD_ID",bldId);
            if(!bitlockerDriveBean.getDriveLetter().isEmpty()) {
                bldRow.set("DRIVE_LETTER",bitlockerDriveBean.getDriveLetter());
            }
            if(!bitlockerDriveBean.getDeviceInstancePath().isEmpty()) {
                bldRow.set("DEVICE_INSTANCE_PATH",dip);
            }
            bldRow.set("CUSTOMER_ID",bitlockerDriveBean.getCustomerID());
            dataObject.updateBlindly(bldRow);
            logger.log(Level.INFO, "DriveLetter and Device instance path in Bitlockerdrive has been updated");
        }
        else {
            bldRow.set("DEVICE_ID",bitlockerDriveBean.getDeviceID());
            bldRow.set("RESOURCE_ID",bitlockerDriveBean.getResourceID());
            bldRow.set("DRIVE_LETTER",bitlockerDriveBean.getDriveLetter());
            bldRow.set("DEVICE_INSTANCE_PATH", dip);
            bldRow.set("CUSTOMER_ID",bitlockerDriveBean.getCustomerID());
            dataObject.addRow(bldRow);
        }
        return dataObject;
    }
}
