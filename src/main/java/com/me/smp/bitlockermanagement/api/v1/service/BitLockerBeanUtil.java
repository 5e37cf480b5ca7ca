package com.me.smp.bitlockermanagement.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.api.utils.I18N;
import com.me.dc.customgroup.core.SoMDynamicCustomGroupUtil;
import com.me.dc.server.factory.BLMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPolicyCollectionWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyBean;
import com.me.smp.bitlockermanagement.api.v1.model.BitLockerSummaryBean;
import com.me.smp.bitlockermanagement.api.v1.model.BitLockerSummaryWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.TPMSummaryBean;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.filehandling.BLMMETrackErrorFileJson;
import com.me.smp.bitlockermanagement.core.filehandling.BitLockerPolicyMetaDataHandling;
import com.me.smp.bitlockermanagement.core.utils.BLMConfigHandler;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import com.me.smp.common.api.v1.model.StatusBean;
import com.me.smp.common.api.v1.model.UESAgentResourceBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.SMPCoreConstants;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.common.util.SMPTransactionUtil;

import java.io.File;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.transaction.TransactionManager;
import javax.ws.rs.core.MultivaluedHashMap;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class BitLockerBeanUtil {
    private static Logger logger = Logger
            .getLogger("BLMLogger");
    private static String sourceClass = BitLockerBeanUtil.class.getName();

    /**
     * DESC : To generate BitLocker individual policy file
     *
     * @param policyID     Long
     * @param customerID   Long
     * @throws Exception
     **/
    public void generateBitLockerPolicyJSON(Long policyID, Long customerID) throws Exception {
        String sourceMethod = "generateBitLockerPolicyJSON";
        logger.log(Level.INFO, "Triggered BitLocker file generation");
        JSONObject jsonObj = new JSONObject();
        List<Long> policyList = new ArrayList<>();
        policyList.add(policyID);
        BitLockerPolicyMetaDataHandling bitLockerPolicyMetaDataHandling = new BitLockerPolicyMetaDataHandling();
        DataObject policyDO = (new BitLockerDataProvider()).getBitLockerPolicyDataFromDB(policyList, customerID);
        logger.log(Level.FINEST, "{0} : {1} :: Fetched bitlocker data from the DB", new Object[]{sourceClass, sourceMethod});

        String policyFileNameComplete = bitLockerPolicyMetaDataHandling.getJsonPathForBitLockerPolicy(customerID, policyID);
        logger.log(Level.FINEST, "{0} : {1} :: Created bitlocker file path: {2}", new Object[]{sourceClass, sourceMethod, policyFileNameComplete});
        // An empty result still writes a file containing an empty JSON object.
        if (!policyDO.isEmpty()) {
            Row policyRow = policyDO.getFirstRow("Policy");
            jsonObj.put("policy_id", policyRow.get("POLICY_ID"));
            policyRow = policyDO.getFirstRow("BitLockerMgmtPolicy");
            jsonObj.put("bitlocker_policy_id", policyRow.get("BITLOCKER_POLICY_ID"));
            jsonObj.put("action", policyRow.get("ACTION"));
            jsonObj.put("drive_type", policyRow.get("DRIVE_TYPE"));
            jsonObj.put("encryption_level", policyRow.get("ENCRYPTION_LEVEL"));
            jsonObj.put("domain_controller_sync", policyRow.get("DOMAIN_CONTROLLER_SYNC"));
            jsonObj.put("protect_machine_with_tpm", policyRow.get("TPM_WITH_PIN"));
            jsonObj.put("protect_machine_without_tpm", policyRow.get("MACHINES_WITHOUT_TPM"));
            jsonObj.put("password_grace_period", policyRow.get("PASSWORD_GRACE_PERIOD"));
            jsonObj.put("recovery_key_expiry_period", policyRow.get("REC_KEY_EXPIRY_PERIOD"));
            jsonObj.put("is_recovery_key_rotate", policyRow.get("IS_ROTATE_REC_KEY_ENABLED"));
            jsonObj.put("protection_type_with_tpm", policyRow.get("KPT_WITH_TPM"));
            jsonObj.put("protection_type_without_tpm", policyRow.get("KPT_WITHOUT_TPM"));
            jsonObj.put("encryptWin10AndAboveId", policyRow.get("ENCRYPT_ID_WIN10_AND_ABOVE"));
            jsonObj.put("encryptWin8_1AndBelowId", policyRow.get("ENCRYPT_ID_WIN8_1_AND_BELOW"));
            jsonObj.put("is_control_panel_restriction_enabled", policyRow.get("CONTROL_PANEL_RESTRICTION"));
            jsonObj.put("is_enable_password_enforcement", policyRow.get("PASSWORD_ENFORCEMENT"));
        }

        ApiFactoryProvider.getFileAccessAPI().writeFile(policyFileNameComplete, jsonObj.toString().getBytes());
        logger.log(Level.FINEST, "{0} {1} Data written in file.", new Object[]{sourceClass, sourceMethod});

        SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        // The meta path is registered even when no policy data was found.
        smpPolicyDataProvider.setMetaFileForPolicy(policyID, bitLockerPolicyMetaDataHandling.getJsonMetaPathForBitLockerPolicy(customerID,policyID));
        logger.log(Level.FINEST, "{0} {1} Set meta file path against policy in DB.", new Object[]{sourceClass, sourceMethod});

    }

    /**
     * DESC : To generate BitLocker meta json policy file
     *
     * @param customerID   Long
     * @throws Exception
     **/
    public void generateBitLockerPolicyMetaJSON(Long customerID) throws Exception {
        String sourceMethod = "generateBitLockerPolicyMetaJSON";
        logger.log(Level.INFO, "{0} : {1} :: Triggered BitLocker meta json file generation.", new Object[]{sourceClass, sourceMethod});
        String jsonFilePath = new BitLockerPolicyMetaDataHandling().checkAndCreateBitLockerPolicyDir(customerID) + File.separator + "blm-policy-meta.json";
        logger.log(Level.FINEST, "{0} : {1} :: Constructed BitLocker meta json file path: {2}", new Object[]{sourceClass, sourceMethod, jsonFilePath});
        DataObject dataObject = new SMPPolicyDataProvider().getPolicyMetaData("BitLocker", customerID);
        logger.log(Level.FINEST, "{0} : {1} :: Fetch policy meta data from DB", new Object[]{sourceClass, sourceMethod});
        String dataString = Do2JsonConverter.getJsonString(dataObject);
        ApiFactoryProvider.getFileAccessAPI().writeFile(jsonFilePath, dataString.getBytes());

        // Agent meta data is versioned per managed domain first, then the master repository is
        // updated so clients pick up the new file.
        updateMetaDataVersionAndGenerateJSON("blm-policy-meta", customerID);
        logger.log(Level.FINEST, "{0} {1} policy meta data version update and generate SMP customer meta data", new Object[]{sourceClass, sourceMethod});

        updateMasterMetaDataVersion("blm-policy-meta-data", customerID);
    }

    /**
     * DESC : To update meta data and generate the json file
     *
     * @param metaDataKey String
     * @param customerID  Long
     * @throws Exception
     **/
    public void updateMetaDataVersionAndGenerateJSON(String metaDataKey, Long customerID) throws Exception {
        String sourceMethod = "updateMetaDataVersionAndGenerateJSON";
        logger.log(Level.INFO, "{0} : {1} :: method Triggered", new Object[]{sourceClass, sourceMethod});
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        List domainList = SoMADUtil.getInstance().getAllManagedDomains(custCriteria);
        // With no managed domains for the customer, no per-domain meta data is generated.
        if (domainList != null && !domainList.isEmpty()) {
            Set domainSet = new HashSet<>();
            for (Object domainObj : domainList) {
                Properties domainProp = (Properties) domainObj;
                String domainName = (String) domainProp.get("DOMAIN_NETBIOS_NAME");
                domainSet.add(domainName);
            }
            BLMApiFactoryProvider.getBLMMetaDataApi().addOrUpdateMetaData(metaDataKey, customerID, domainSet);
            DcMetaDataObject metaDataObject = new DcMetaDataObject(customerID, domainSet, Boolean.FALSE, Boolean.FALSE, new String[]{metaDataKey}, "BITLOCKER_MGMT");
            DCMetaDataUtil.getInstance().generateMetaData(metaDataObject);
        }
    }

    /**
     * DESC : To update Master meta file for BitLocker policy and rec key change file
     *
     * @param customerId Long
     * @param fileType   String
     * @throws Exception
     **/
    public void updateMasterMetaDataVersion(String fileType, Long customerId) throws Exception {
        String repoName = null;
        String metaDataFileName = null;
        String path = null;
        // Only the two known file types are registered; any other value does nothing.
        if (fileType.equals("blm-policy-meta-data")) {
            repoName = "blm-policy-meta-data";
            metaDataFileName = "blm-policy-meta.json";
            // Policy id 0 gives the shared meta path rather than one policy's file.
            path = new BitLockerPolicyMetaDataHandling().getJsonMetaPathForBitLockerPolicy(customerId, 0L);

        } else if (fileType.equals("blm-change-rec-key")) {
            repoName = "blm-change-rec-key";
            metaDataFileName = "blm-change-rec-key.json";
            path = DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId);

        }

        if (repoName != null && metaDataFileName != null) {
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository(repoName, path, metaDataFileName, DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
        }
    }

    /**
     * DESC : Forms the BitLocker policy collection bean used for displaying Group view.
     *
     * @param groupID    Long
     * @param policyType String
     * @throws Exception
     **/
    public BLMPolicyCollectionWrapperBean constructGroupPolicyBean(Long groupID, String policyType) throws Exception {
        String sourceMethod = "constructGroupPolicyBean";
        logger.info(sourceClass + " : " + sourceMethod + "::" + " invoked");
        BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean = new BLMPolicyCollectionWrapperBean();
        DataObject policyDo = new BitLockerDataProvider().getBLMPolicyDeployData(policyType, groupID);
        Integer platformID = 0;
        Boolean enableAlert = Boolean.FALSE;
        if (policyDo != null && !policyDo.isEmpty()) {
            platformID = (Integer) policyDo.getFirstRow("Collection").get("PLATFORM_ID");
            blmPolicyCollectionWrapperBean.setResourceID(groupID);
            if (policyDo.containsTable("Resource") &&
                    (Long) policyDo.getFirstRow("Resource").get("RESOURCE_ID") > 0L) {
                blmPolicyCollectionWrapperBean.setName((String) policyDo.getFirstRow("Resource").get("NAME"));
            }
            if (policyDo.containsTable("CustomGroup") &&
                    (Long) policyDo.getFirstRow("CustomGroup").get("RESOURCE_ID") > 0L) {
                blmPolicyCollectionWrapperBean.setCgCategory((Integer) policyDo.getFirstRow("CustomGroup")
                        .get("GROUP_CATEGORY"));
            }
            blmPolicyCollectionWrapperBean.setPlatformID(platformID);
            // getRow without criteria returns the first mapping row; a missing row throws.
            blmPolicyCollectionWrapperBean.setModifiedBy(new SMPPolicyDataProvider().getAppUserName((Long) policyDo.getRow("DCUsersCollectionMapping").get("LAST_MODIFIED_USER_ID")));
            blmPolicyCollectionWrapperBean.setAlertEnabled(enableAlert);
            blmPolicyCollectionWrapperBean.setRetryCount(0);
            // The retry count stays 0 unless retry is enabled.
            if (policyDo.containsTable("CollectionRetry") &&
                    (Boolean) policyDo.getFirstRow("CollectionRetry").get("ENABLE_RETRY")) {
                blmPolicyCollectionWrapperBean.setRetryCount((Integer) policyDo.getFirstRow("CollectionRetry").get("NO_OF_RETRIES"));
            }
            if (policyDo.containsTable("Policy") &&
                    (Long) policyDo.getFirstRow("Policy").get("POLICY_ID") > 0L) {
                blmPolicyCollectionWrapperBean.setPolicyID((Long) policyDo.getFirstRow("Policy").get("POLICY_ID"));
                blmPolicyCollectionWrapperBean.setPolicyName((String) policyDo.getFirstRow("Policy").get("POLICY_NAME"));
            }
            if (policyDo.containsTable("BitLockerMgmtPolicy") &&
                    (Long) policyDo.getFirstRow("BitLockerMgmtPolicy").get("BITLOCKER_POLICY_ID") > 0L) {
                blmPolicyCollectionWrapperBean.setPolicyType((Integer)policyDo.getFirstRow("BitLockerMgmtPolicy").get(("ACTION")));
            }


            blmPolicyCollectionWrapperBean.setCreatedTime((Long) policyDo.getFirstRow("Collection").get("CREATION_TIME"));
            blmPolicyCollectionWrapperBean.setModifiedTime((Long) policyDo.getFirstRow("Collection").get("MODIFIED_TIME"));
            blmPolicyCollectionWrapperBean.setResourceList(new ArrayList<>());
        }

        return blmPolicyCollectionWrapperBean;
    }

    /**
     * DESC : Forms the bitLocker Summary
     *
     * @param groupID    Long
     * @throws Exception
     **/


    public BitLockerSummaryWrapperBean construceBitLockerSummary(Long groupID) throws Exception {
        String sourceMethod = "construceBitLockerSummary";
        logger.log(Level.INFO, "{0} : {1} :: method invoked", new Object[]{sourceClass, sourceMethod});
        BitLockerSummaryWrapperBean bitLockerSummary = new BitLockerSummaryWrapperBean();
        BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        SelectQuery bitlockerSq = bitLockerDataProvider.getBitLockerSummary(groupID);
        Iterator resourceIterator;
        Iterator bitLockerDriveIterator;
        Iterator policyIterator;
        Iterator blmPolicyIterator;
        // The drive list, TPM list and prerequisites are created once outside the resource loop,
        // so with several resources they accumulate entries from all of them and the bean keeps
        // only the last resource's name and id.
        List<BitLockerSummaryBean> blmList = new ArrayList<>();
        ArrayList tpmDetails = new ArrayList<>();
        List<String> prerequisites = new ArrayList<>();
        Long lastContactTime = 0L, statusUpdatedTime = 0L;

        try {
            DataObject dataObject = SyMUtil.getPersistence().get(bitlockerSq);
            resourceIterator = dataObject.getRows("Resource");
            while (resourceIterator.hasNext()) {
                Row resourceRow = (Row) resourceIterator.next();
                bitLockerSummary.setResourceId((Long) resourceRow.get("RESOURCE_ID"));
                bitLockerSummary.setResourceName((String) resourceRow.get("NAME"));
                int minValue = Integer.MAX_VALUE;
                int maxValue = Integer.MIN_VALUE;
                int encMaxPercentage = Integer.MIN_VALUE;
                int count = 0;
                double totalPerCount = 0;

                Row bitLockerAvailabilityRow = dataObject.getRow
                        ("BLMResourceDetail",
                                new Criteria(Column.getColumn("BLMResourceDetail", "RESOURCE_ID"),
                                        bitLockerSummary.getResourceId(), QueryConstants.EQUAL));
                if (bitLockerAvailabilityRow != null) {
                    bitLockerSummary.setBlmAvailable((Boolean) bitLockerAvailabilityRow.get("IS_AVAILABLE"));
                }

                Row agentContactRow = dataObject.getRow
                        ("AgentContact",
                                new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"),
                                        bitLockerSummary.getResourceId(), QueryConstants.EQUAL));
                if (agentContactRow != null) {
                    lastContactTime = (Long) agentContactRow.get("LAST_CONTACT_TIME");
                }

                // Key protectors are fetched once for all drives in the result, then looked up per
                // drive by BLD_ID.
                List driveIds = DBUtil.getColumnValuesAsList(dataObject.getRows("BitLockerDrive"), "BLD_ID");
                MultivaluedHashMap<Long, HashMap> driveKeyProtectors = bitLockerDataProvider.getBitLockerDriveAvailableKeyProtectorID(driveIds);

              /* Iterates over every drive row of the resource and adds a BitLockerSummaryBean
               for each drive that has a status row */

                bitLockerDriveIterator = dataObject.getRows("BitLockerDrive", new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"),
                        bitLockerSummary.getResourceId(), QueryConstants.EQUAL));

                while (bitLockerDriveIterator.hasNext()) {
                    Row bitlockerDriveRow = (Row) bitLockerDriveIterator.next();
                    Row bitLockerStatusRow = bitlockerDriveRow != null ?
                            dataObject.getRow("BitLockerStatus",
                                    new Criteria(Column.getColumn("BitLockerStatus", "BLD_ID"), bitlockerDriveRow.get("BLD_ID"), QueryConstants.EQUAL)) : null;
                    if (bitLockerStatusRow != null) {
                        BitLockerSummaryBean bitLockerSummaryBean = new BitLockerSummaryBean();
                        bitLockerSummaryBean.setDriveName((String) bitlockerDriveRow.get("DRIVE_LETTER"));
                        bitLockerSummaryBean.setDriveSizeWithUnit(convertByteToHigherDecimalUnits((Long) bitLockerStatusRow.get("DRIVE_SIZE")));
                        bitLockerSummaryBean.setEncPercentage((Integer) bitLockerStatusRow.get("ENCRYPTION_PERCENTAGE") + 0.0);
                        bitLockerSummaryBean.setAutoUnlock(I18N.getMsg(((Boolean) bitLockerStatusRow.get("IS_AUTOUNLOCK_ENABLED")) ? "dc.common.ENABLED" : "dc.common.Disabled"));
                        bitLockerSummaryBean.setKeyProtector(!driveKeyProtectors.isEmpty() && driveKeyProtectors.get((Long) bitLockerStatusRow.get("BLD_ID")) != null?
                                new ArrayList<>(driveKeyProtectors.get((Long) bitLockerStatusRow.get("BLD_ID"))):new ArrayList<>());
                        bitLockerSummaryBean.setDriveId((Long) bitLockerStatusRow.get("BLD_ID"));
                        bitLockerSummaryBean.setDriveTypeId((Integer) bitLockerStatusRow.get("VOLUME_TYPE"));
                        bitLockerSummaryBean.setDriveType(getDriveType(bitLockerSummaryBean.getDriveTypeId()));
                        bitLockerSummaryBean.setEncryptionLevel(getEncryptionFlag((Integer) bitLockerStatusRow.get("ENCRYPTION_FLAG_ID")));
                        bitLockerSummaryBean.setLockStatus(getLockStatus((Integer) bitLockerStatusRow.get("LOCK_STATUS")));
                        bitLockerSummaryBean.setEncryptionStatusId((Integer) bitLockerStatusRow.get("ENCRYPTION_STATUS"));
                        bitLockerSummaryBean.setEncryptionStatus(I18N.getMsg(getEncryptionStatus(bitLockerSummaryBean.getEncryptionStatusId()), new Object[0]));
                        bitLockerSummaryBean.setEncryptionMethod(getEncryptionMethod((Integer) bitLockerStatusRow.get("ENCRYPTION_METHOD")));
                        bitLockerSummaryBean.setProtectionStatus(getProtectionStatus((Integer) bitLockerStatusRow.get("PROTECTION_STATUS")));
                        Criteria bld2KptCriteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID"), bitLockerSummaryBean.getDriveId(), QueryConstants.EQUAL);
                        // KPT id 3 selects the recovery key protector mapping; when absent, 0 is
                        // passed and getKPTids returns an empty list.
                        bld2KptCriteria = bld2KptCriteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.EQUAL)); //KPT-3:RecoveryKeyProtector
                        Row bld2KptRow = dataObject.getRow("BitLockerDriveToProtectorType", bld2KptCriteria);
                        bitLockerSummaryBean.setKeyProtectorIds(getKPTids(dataObject, bld2KptRow != null ? (Long) bld2KptRow.get("BLD2KPT_ID") : 0));
                        blmList.add(bitLockerSummaryBean);
                        int currentValue = bitLockerSummaryBean.getEncryptionStatusId();
                        if (minValue > currentValue) {
                            minValue = currentValue;
                        }
                        if (maxValue < currentValue) {
                            maxValue = currentValue;
                        }
                        totalPerCount = totalPerCount + bitLockerSummaryBean.getEncPercentage();
                        // The comparison uses the unrounded percentage while the stored max is
                        // rounded, so 99.6 is stored as 100.
                        if (encMaxPercentage < bitLockerSummaryBean.getEncPercentage()) {
                            encMaxPercentage = (int) Math.round(bitLockerSummaryBean.getEncPercentage());
                        }
                        count++;
                        statusUpdatedTime = (Long) bitLockerStatusRow.get("UPDATED_TIME");
                    }
                }
                // The newer of the last status update and the last agent contact becomes the
                // modified time. Both variables persist across resources, so a resource with no
                // rows inherits the previous resource's values.
                bitLockerSummary.setModifiedTime(statusUpdatedTime > lastContactTime?statusUpdatedTime:lastContactTime);
                // A resource with no status rows would divide by zero; forcing count to 1 keeps
                // the average at 0.0.
                if(count == 0)
                {
                    count++;
                }
                double averagePerCount = totalPerCount /count;
                Iterator tpmDetailsIterator = dataObject.getRows("BLMTPMDetail");
                while (tpmDetailsIterator.hasNext()) {
                    Row tpmDetailRow = (Row) tpmDetailsIterator.next();
                    TPMSummaryBean tpmSummaryBean = new TPMSummaryBean();
                    tpmSummaryBean.setTpmId((Long) tpmDetailRow.get("ID"));
                    tpmSummaryBean.setManufacturerName(tpmDetailRow.get("MANUFACTURER_ID_TXT") + "");
                    if (dataObject.containsTable("BLMTPMVendor")) {
                        Row tpmManufacturerRow = dataObject.getRow("BLMTPMVendor", new Criteria(Column.getColumn("BLMTPMDetail", "MANUFACTURER_ID"), tpmDetailRow.get("MANUFACTURER_ID"), QueryConstants.EQUAL));
                        if (tpmManufacturerRow != null) {
                            tpmSummaryBean.setManufacturerName(getTPMManufacturerName(tpmManufacturerRow.get("MANUFACTURER_NAME"), tpmSummaryBean.getManufacturerName()));
                        }
                    }
                    StringBuilder tpmdata= new StringBuilder();
                    // Only the text before the first comma of the spec version is kept; a version
                    // without a comma makes indexOf return -1 and substring throws.
                    String specVersion = tpmDetailRow.get("SPEC_VERSION").toString();
                    tpmdata.append(specVersion);
                    tpmSummaryBean.setSpecVersion(trimTrialingCommaForSpecVersion(tpmdata));
                    tpmSummaryBean.setIsAvaliable(I18N.getMsg(((Boolean) tpmDetailRow.get("IS_AVAILABLE")) ? "dc.common.YES" : "dc.common.NO"));
                    tpmDetails.add(tpmSummaryBean);
                    bitLockerSummary.setTpmAvailable(true);
                }
                UESAgentResourceBean uesAgentResourceBean = null;

                Row addonRow = dataObject.getRow("AddOns", new Criteria(Column.getColumn("AddOns",
                        "ADD_ON_NAME"), "BitLocker", QueryConstants.EQUAL));
                if (addonRow != null) {
                    Row uesAgentRow = dataObject.getRow("UESAgentStatusToResource", new Criteria(Column.getColumn("UESAgentStatusToResource",
                            "ADD_ON_ID"), addonRow.get("ADD_ON_ID"), QueryConstants.EQUAL));
                    if (uesAgentRow != null) {
                        uesAgentResourceBean = new UESAgentResourceBean();
                        uesAgentResourceBean.setStatusID((Long) uesAgentRow.get("STATUS_ID"));
                        uesAgentResourceBean.setComponentStatus((String) uesAgentRow.get("STATUS"));
                    }
                }
                policyIterator = dataObject.getRows("Policy");
                HashMap policyDetailsMap = new HashMap();
                while (policyIterator.hasNext()) {
                    Row policyRow = (Row) policyIterator.next();
                    // Only BitLocker policies contribute; if several BitLockerMgmtPolicy rows
                    // exist the last one's action decides the type label, action 1 meaning
                    // encryption.
                    if (policyRow.get("POLICY_TYPE").equals("BitLocker")) {
                        policyDetailsMap.put("policyName", policyRow.get("POLICY_NAME"));
                        blmPolicyIterator = dataObject.getRows("BitLockerMgmtPolicy");
                        while (blmPolicyIterator.hasNext()) {
                            Row blmPolicyRow = (Row) blmPolicyIterator.next();
                            policyDetailsMap.put("policyType", I18N.getMsg(((Integer) blmPolicyRow.get("ACTION")) == 1 ? "blm.encrypion" : "blm.decryption"));
                        }
                        bitLockerSummary.setPolicyAvailable(true);
                    }
                }
                // Clears any partial map so the bean carries an empty map when no BitLocker policy
                // was found.
                if (!bitLockerSummary.isPolicyAvailable()) {
                    policyDetailsMap = new HashMap();
                }
                Row blmResExtRow = dataObject.getRow("BLMResourceDetailsExtension"
                        , new Criteria(Column.getColumn("BLMResourceDetailsExtension",
                                "RESOURCE_ID"), bitLockerSummary.getResourceId(), QueryConstants.EQUAL));
                if (blmResExtRow != null) {

                        // OS_SUPPORT 1 is the supported state; 2 and 4 have their own prerequisite
                        // names and 3 or any other value is reported as unavailable.
                        if ((Integer) blmResExtRow.get("OS_SUPPORT") != BLMConstants.BLM_AVAILABLE) {
                            Integer bitlockerStatus = (Integer) blmResExtRow.get("OS_SUPPORT");
                            switch (bitlockerStatus) {
                                case BLMConstants.BLM_DISABLED:
                                    prerequisites.add("bitlocker_disabled");
                                    break;
                                case BLMConstants.WMI_FAILURE:
                                    prerequisites.add("wmi_failed");
                                    break;
                                case BLMConstants.BLM_UNAVAILABLE:
                                default:
                                 prerequisites.add("bitlocker_unavailable");
                                 break;
                            }
                        }
                    if ((Integer) blmResExtRow.get("TPM_STATUS") == BLMConstants.TPM_INCOMPATIBLE)
                        prerequisites.add("tpm_ownership");
                    if ((Integer) blmResExtRow.get("GPO_SUPPORT") == BLMConstants.GPO_INCOMPATIBLE)
                        prerequisites.add("gpo_incompatible");
                    // A BIOS mode incompatibility is only raised when TPM_STATUS is 1 or 2 and
                    // BIOS_TYPE differs from 2.
                    if ((((Integer) blmResExtRow.get("TPM_STATUS") == BLMConstants.TPM_AVAILABLE) || ((Integer) blmResExtRow.get("TPM_STATUS") == BLMConstants.TPM_INCOMPATIBLE))
                            && (Integer) blmResExtRow.get("BIOS_TYPE") != BLMConstants.UEFI_BIOS_MODE ) {
                        prerequisites.add("bios_mode_incompatible");
                    }
                }
                bitLockerSummary.setDriveDetails(blmList);
                bitLockerSummary.setPolicydetail(policyDetailsMap);
                bitLockerSummary.setAvailabletpm(tpmDetails);
                bitLockerSummary.setResourceName((String) resourceRow.get("NAME"));
                bitLockerSummary.setResourceId((Long) resourceRow.get("RESOURCE_ID"));
                bitLockerSummary.setComponentDetails(uesAgentResourceBean);
                // With no drives min and max stay at Integer.MAX_VALUE/MIN_VALUE, so the status
                // lookup is skipped and the empty key is passed to I18N instead.
                bitLockerSummary.setCommonEncStatus(I18N.getMsg(blmList.isEmpty() ? "" : getManagedSystemEncStatus(minValue, maxValue,averagePerCount,encMaxPercentage)));
                bitLockerSummary.setPrerequisites(prerequisites);
                Row mcRow = dataObject.getRow("ManagedComputer", new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resourceRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                if (mcRow != null) {
                    bitLockerSummary.setFriendlyName(mcRow.get("FRIENDLY_NAME") != null ? mcRow.get("FRIENDLY_NAME").toString() : "");
                } else {
                    bitLockerSummary.setFriendlyName("");
                }
            }


        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception in generating construceBitLockerSummary...", e);
            throw e;
        }
        return bitLockerSummary;
    }

    /**
     * DESC : Collects the key protector ids and their recovery key posted status for a drive-protector mapping
     *
     * @param  bitlockerSummaryDO  DataObject
     * @param  bld2KptId           Long
     * @throws DataAccessException
     **/
    private ArrayList getKPTids(DataObject bitlockerSummaryDO, Long bld2KptId) throws DataAccessException {
        String sourceMethod = "getKPTids";
        logger.log(Level.INFO, "{0} : {1} :: method invoked", new Object[]{sourceClass, sourceMethod});

        ArrayList kptIdList = new ArrayList();
        if (bld2KptId != null && bld2KptId > 0) {
            Criteria criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "BLD2KPT_ID"), bld2KptId, QueryConstants.EQUAL);
            if (bitlockerSummaryDO != null && !bitlockerSummaryDO.isEmpty()) {
                Iterator recoveryKeyIterator = bitlockerSummaryDO.getRows("BLMRecoveryKeyDetail", criteria);
                while (recoveryKeyIterator.hasNext()) {
                    HashMap kptIdWithStatus = new HashMap();
                    Row row = (Row) recoveryKeyIterator.next();
                    kptIdWithStatus.put("keyProtectorId", row.get("KEY_PROTECTOR_ID"));
                    // A recovery key counts as posted only when it is present and not the "000000"
                    // placeholder the agent leaves before reporting.
                    kptIdWithStatus.put("isRecPosted", row.get("RECOVERY_KEY") != null && !row.get("RECOVERY_KEY").equals("000000"));
                    kptIdList.add(kptIdWithStatus);
                }
            }

        }

        return kptIdList;
    }

    /**
     * DESC : Fetch the recovery key for BitLocker drives
     *
     * @param  resourceID         Long
     * @param  recoveryKeyId      Long
     * @param  isAudit            boolean
     * @param  resourceStatus     int
     * @throws Exception
     **/

    public BLMRecoveryKeyBean retrieveRecKey(Long resourceID, Long recoveryKeyId, boolean isAudit, int resourceStatus) throws Exception {
        String sourceMethod = "retrieveRecKey";
        BLMRecoveryKeyBean blmRecoveryKeyBean = null;
        String recoveryKey = null;
        String tableName = null;
        DataObject dataObject = null;
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        try {
            logger.logp(Level.INFO, sourceClass, sourceMethod, "Invoked API");
            if (!isAudit) {
                tableName = "BLMRecoveryKeyDetail";
                selectQuery = new SelectQueryImpl(Table.getTable(tableName));
                selectQuery.addJoin(new Join(tableName, "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("BitLockerDrive", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                criteria = new Criteria(Column.getColumn(tableName, "RECOVERY_KEY_ID"), recoveryKeyId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

            } else {
                tableName = "BLMRecoveryKeyDetailAudit";
                selectQuery = new SelectQueryImpl(Table.getTable(tableName));
                selectQuery.addJoin(new Join(tableName, "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                criteria = new Criteria(Column.getColumn(tableName, "RECOVERY_KEY_AUDIT_ID"), recoveryKeyId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            // -1 asks for resources with no ManagedComputer row, which the LEFT JOIN leaves with a
            // null MANAGED_STATUS.
            if (resourceStatus == BLMConstants.REMOVED_COMPUTER) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), null, QueryConstants.EQUAL));
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), resourceStatus, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject == null || dataObject.isEmpty()) {
                logger.log(Level.WARNING, "{0} : {1} :: DO is null or empty", new Object[]{sourceClass, sourceMethod});
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "Data yet to update from agent", new String[]{});
            }
            Iterator iterator = dataObject.getRows(tableName);
            // Only the last matching row is returned when several rows match.
            while (iterator.hasNext()) {
                blmRecoveryKeyBean = new BLMRecoveryKeyBean();
                Row row = (Row) iterator.next();
                blmRecoveryKeyBean.setKeyProtectorId((String) row.get("KEY_PROTECTOR_ID"));
                recoveryKey = (String) row.get("RECOVERY_KEY");
                // A missing key or the "000000" placeholder means the agent has not reported yet,
                // reported as NO_CONTENT rather than an empty key.
                if (recoveryKey == null || recoveryKey.equals("000000")){
                    logger.log(Level.WARNING, "{0} : {1} :: Data yet to update from agent", new Object[]{sourceClass, sourceMethod});
                    throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "Data yet to update from agent", new String[]{});
                }
                Boolean encStatus = (Boolean)row.get("ENC_STATUS");
                // Encrypted keys are decrypted and must match the 8 groups of 6 digits format; a
                // key that fails the check is returned as an empty string instead of the raw
                // stored value.
                if(encStatus) {
                    String key = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 8);
                    if(validateRecoveryKey(key)){
                        recoveryKey = key;
                    } else {
                        recoveryKey = "";

                    }
                }
                blmRecoveryKeyBean.setRecoveryKey(recoveryKey);
            }
            return blmRecoveryKeyBean;
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception...", e);
            throw e;
        }
    }

    /**
     * DESC : Fetch the status for BitLocker Policy
     *
     * @param statusID Integer
     **/
    public static StatusBean getPolicyStatus(Integer statusID) {
        String sourceMethod = "getPolicyStatus";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        StatusBean statusBean = new StatusBean();
        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");
        if (statusID == 2) {
            logger.log(Level.FINEST, "{0} : {1} :: Non Policy PUBLISHED", new Object[]{sourceClass, sourceMethod});
            statusBean.setStatus(I18N.getMsg("blm.status.publish"));
            statusBean.setImagePath("/images/bitlocker/policy-active.png");
            statusBean.setClassPath("smp-status--publish");
        } else if (statusID == 0) {
            logger.log(Level.FINEST, "{0} : {1} :: Non Policy DRAFT", new Object[]{sourceClass, sourceMethod});
            statusBean.setStatus(I18N.getMsg("blm.status.draft"));
            statusBean.setImagePath("/images/bitlocker/policy-draft.png");
            statusBean.setClassPath("smp-status--draft");
        } else if (statusID == 1) {
            logger.log(Level.FINEST, "{0} : {1} :: Non Policy YTP", new Object[]{sourceClass, sourceMethod});
            statusBean.setStatus(I18N.getMsg("blm.yet_to_publish"));
            statusBean.setImagePath("/images/bitlocker/policy-yet-published.png");
            statusBean.setClassPath("smp-status--ytp");
        } else if (statusID == 5) {
            logger.log(Level.FINEST, "{0} : {1} :: Policy Declined", new Object[]{sourceClass, sourceMethod});
            statusBean.setStatus(I18N.getMsg("dc.common.DECLINED"));
            statusBean.setImagePath("/images/bitlocker/policy-decline.png");
            statusBean.setClassPath("smp-status--decline");
        }

        return statusBean;
    }

    /**
     * DESC : Fetch the status for System BitLocker Policy
     *
     * @param statusID Integer
    **/
    public static StatusBean getSystemPolicyStatus(Integer statusID) {
        String sourceMethod = "getSystemPolicyStatus";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        StatusBean statusBean = new StatusBean();
        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");
        logger.log(Level.FINEST, "{0} : {1} :: StatusID : {2}", new Object[]{sourceClass, sourceMethod, statusID});
        if (statusID == 0) {
            statusBean.setStatus(I18N.getMsg("blm.not_applied"));
            statusBean.setClassPath("smp-status--draft");
        } else if (statusID == 1) {
            statusBean.setStatus(I18N.getMsg("blm.applied"));
            statusBean.setClassPath("smp-status--publish");
        }
        return statusBean;
    }

    /**
     * DESC : Fetch the status for the BitLocker Collection
     *
     * @param statusID String
     **/
    public static StatusBean getEncryptionStatusBean(String statusID) throws Exception {
        String sourceMethod = "getEncryptionStatusBean";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        StatusBean statusBean = new StatusBean();
        logger.log(Level.FINEST, "{0} : {1} :: StatusID : {2}", new Object[]{sourceClass, sourceMethod, statusID});
        if(statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.FULLYDECRYPTED.getConversionStatusI18N())) {
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/fully-decrypted.png");
        } else if (statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusI18N())){
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/fully-encrypted.png");
        } else if (statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.ENCRYPTIONINPROGRESS.getConversionStatusI18N())){
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/enc-inprogress.png");
        } else if (statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.DECRYPTIONINPROGRESS.getConversionStatusI18N())){
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/dec-inprogress.png");
        } else if (statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.ENCRYPTIONPAUSED.getConversionStatusI18N())){
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/encryption-paused.png");
        }else if  (statusID.equalsIgnoreCase(BLMDataDictConstants.ConversionStatus.DECRYPTIONPAUSED.getConversionStatusI18N())) {
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/decryption-paused.png");
        }else if (statusID.equalsIgnoreCase("blm.status.partially_encrypted")) {
                statusBean.setStatus(I18N.getMsg(statusID));
                statusBean.setImagePath("/images/bitlocker/partially-encrypted.png");
        } else {
            statusBean.setStatus("--");
        }
        return statusBean;
    }

    /**
     * DESC : Fetch the encryption status for the BitLocker Collection
     *
     * @param encryptionStatusId Integer
     **/
     public static String getEncryptionStatus(Integer encryptionStatusId) throws Exception {
        String sourceMethod = "getEncryptionStatus";
        String encryptionStatusI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: encryptionStatusId : {2}", new Object[]{sourceClass, sourceMethod, encryptionStatusId});
        if (encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.FULLYDECRYPTED.getConversionStatusId())) {
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.FULLYDECRYPTED.getConversionStatusI18N();
        } else if(encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId())){
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusI18N();
        } else if(encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.ENCRYPTIONINPROGRESS.getConversionStatusId())){
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.ENCRYPTIONINPROGRESS.getConversionStatusI18N();
        }else if(encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.DECRYPTIONINPROGRESS.getConversionStatusId())){
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.DECRYPTIONINPROGRESS.getConversionStatusI18N();
        } else if(encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.ENCRYPTIONPAUSED.getConversionStatusId())){
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.ENCRYPTIONPAUSED.getConversionStatusI18N();
        } else if(encryptionStatusId.equals(BLMDataDictConstants.ConversionStatus.DECRYPTIONPAUSED.getConversionStatusId())){
            encryptionStatusI18N = BLMDataDictConstants.ConversionStatus.DECRYPTIONPAUSED.getConversionStatusI18N();
        }else{
            encryptionStatusI18N = "--";
        }
        return encryptionStatusI18N;
    }

    /**
     * DESC : Fetch the DriveType for the BitLocker Collection
     *
     * @param driveTypeID Integer
     **/
    public static String getDriveType(Integer driveTypeID) throws Exception {
        String sourceMethod = "getDriveType";
        String driveTypeI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: driveTypeID : {2}", new Object[]{sourceClass, sourceMethod, driveTypeID});
        if (driveTypeID.equals(BLMDataDictConstants.DriveType.OS.getDriveTypeId())) {
            driveTypeI18N = I18N.getMsg(BLMDataDictConstants.DriveType.OS.getDriveTypeI18N());
        } else if(driveTypeID.equals(BLMDataDictConstants.DriveType.DATA.getDriveTypeId())){
            driveTypeI18N = I18N.getMsg(BLMDataDictConstants.DriveType.DATA.getDriveTypeI18N());
        } else if(driveTypeID.equals(BLMDataDictConstants.DriveType.REMOVABLE.getDriveTypeId())){
            driveTypeI18N = I18N.getMsg(BLMDataDictConstants.DriveType.REMOVABLE.getDriveTypeI18N());
        } else{
            driveTypeI18N = "--";
        }
        return driveTypeI18N;
     }

    /**
     * DESC : Fetch the Protection Status for the BitLocker Collection
     *
     * @param protectionStatusID Integer
     **/
    public static String getProtectionStatus(Integer protectionStatusID) throws Exception {
        String sourceMethod = "getProtectionStatus";
        String protectionStatusI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: protectionStatusID : {2}", new Object[]{sourceClass, sourceMethod, protectionStatusID});
        if (protectionStatusID.equals(BLMDataDictConstants.ProtectionStatus.UNPROTECTED.getProtectionStatusId())) {
            protectionStatusI18N = I18N.getMsg("dc.common.Disabled");
        } else if(protectionStatusID.equals(BLMDataDictConstants.ProtectionStatus.PROTECTED.getProtectionStatusId())){
            protectionStatusI18N = I18N.getMsg("dc.common.ENABLED");
        } else if(protectionStatusID.equals(BLMDataDictConstants.ProtectionStatus.UNKNOWN.getProtectionStatusId())){
            protectionStatusI18N = I18N.getMsg("dc.common.UNKNOWN");
        }else{
            protectionStatusI18N = "--";
        }
        return protectionStatusI18N;
    }

    /**
     * DESC : Fetch the Encryption Method for the BitLocker Collection
     *
     * @param encryptionMethodID Integer
     **/
    public static String getEncryptionMethod(Integer encryptionMethodID) throws Exception {
        String sourceMethod = "getEncryptionMethod";
        String encryptionMethodName;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: encryptionMethodID : {2}", new Object[]{sourceClass, sourceMethod, encryptionMethodID});
        if (encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.UNKNOWN.getEncryptionMethodId())) {
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.UNKNOWN.getEncryptionMethodName();
        } else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.NONE.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.NONE.getEncryptionMethodName();
        } else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.AES_128_WITH_DIFFUSER.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.AES_128_WITH_DIFFUSER.getEncryptionMethodName();
        } else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.AES_256_WITH_DIFFUSER.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.AES_256_WITH_DIFFUSER.getEncryptionMethodName();
        } else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.AES_128.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.AES_128.getEncryptionMethodName();
        } else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.AES_256.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.AES_256.getEncryptionMethodName();
        }else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.HARDWARE_ENCRYPTION.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.HARDWARE_ENCRYPTION.getEncryptionMethodName();
        }else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.XTS_AES_128.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.XTS_AES_128.getEncryptionMethodName();
        }else if(encryptionMethodID.equals(BLMDataDictConstants.EncryptionMethod.XTS_AES_256.getEncryptionMethodId())){
            encryptionMethodName = BLMDataDictConstants.EncryptionMethod.XTS_AES_256.getEncryptionMethodName();
        }else{
            encryptionMethodName = "--";
        }
        return encryptionMethodName;
    }

    /**
     * DESC : Fetch the encryption flag for the BitLocker Collection
     *
     * @param encryptionFlagId Integer
     **/
    public static String getEncryptionFlag(Integer encryptionFlagId) throws Exception {
        String sourceMethod = "getEncryptionFlag";
        String encryptionFlagI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: encryptionFlagId : {2}", new Object[]{sourceClass, sourceMethod, encryptionFlagId});
        if (encryptionFlagId.equals(BLMDataDictConstants.EncryptionFlag.FULLENCRYPTION.getEncryptionFlagId())) {
            encryptionFlagI18N = I18N.getMsg(BLMDataDictConstants.EncryptionFlag.FULLENCRYPTION.getEncryptionFlagI18N());
        } else if(encryptionFlagId.equals(BLMDataDictConstants.EncryptionFlag.USEDENCRYPTION.getEncryptionFlagId())){
            encryptionFlagI18N = I18N.getMsg(BLMDataDictConstants.EncryptionFlag.USEDENCRYPTION.getEncryptionFlagI18N());
        }else if(encryptionFlagId.equals(BLMDataDictConstants.EncryptionFlag.UNKNOWN.getEncryptionFlagId())){
            encryptionFlagI18N = I18N.getMsg(BLMDataDictConstants.EncryptionFlag.UNKNOWN.getEncryptionFlagI18N());
        }
        else{
            encryptionFlagI18N = "--";
        }
        return encryptionFlagI18N;
    }

    /**
     * DESC : Fetch the LockStatus for the BitLocker Collection
     *
     * @param lockStatusId Integer
     **/
    public static String getLockStatus(Integer lockStatusId) throws Exception {
        String sourceMethod = "getLockStatus";
        String lockStatusI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: lockStatusID : {2}", new Object[]{sourceClass, sourceMethod, lockStatusId});
        if (lockStatusId.equals(BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusId())) {
            lockStatusI18N = I18N.getMsg(BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusI18N());
        } else if(lockStatusId.equals(BLMDataDictConstants.LockStatus.LOCKED.getLockStatusId())){
            lockStatusI18N = I18N.getMsg(BLMDataDictConstants.LockStatus.LOCKED.getLockStatusI18N());
        }
        else{
            lockStatusI18N = "--";
        }
        return lockStatusI18N;
    }

    /**
     * DESC : Fetch the TPM Manufacturer name
     *
     * @param manufacturerFullName Object
     * @param manufacturerShortName String
     **/
    public static String getTPMManufacturerName(Object manufacturerFullName, String manufacturerShortName) throws Exception {
        String sourceMethod = "getTPMManufacturerName";
        String tpmManufacturerName;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: manufacturerFullName : {2} manufacturerShortName : {3}", new Object[]{sourceClass, sourceMethod, manufacturerFullName, manufacturerShortName});
        if (manufacturerFullName != null) {
            tpmManufacturerName = manufacturerFullName + " ( " + manufacturerShortName + " )";
        } else {
            tpmManufacturerName = manufacturerShortName;
        }
        return tpmManufacturerName;
    }

    /**
     * DESC : Fetch the Key Protector Type for the BitLocker Collection
     *
     * @param kptId Integer
     **/
    public static String getKeyProtectorType(Integer kptId) throws Exception {
        String sourceMethod = "getKeyProtectorType";
        String kptI18N;
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        logger.log(Level.FINEST, "{0} : {1} :: kptId : {2}", new Object[]{sourceClass, sourceMethod, kptId});
        if (kptId.equals(BLMDataDictConstants.KeyProtectorType.ALLTYPES.getKeyProtectorTypeId())) {
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.ALLTYPES.getKeyProtectorTypeI18N());
        } else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.TPM.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.TPM.getKeyProtectorTypeI18N());
        } else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.EXTERNALKEY.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.EXTERNALKEY.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.NUMERICALPASSWORD.getKeyProtectorTypeId())) {
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.NUMERICALPASSWORD.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.TPMANDPIN.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.TPMANDPIN.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.TPMANDSTARTUPKEY.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.TPMANDSTARTUPKEY.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.TPMANDPINANDSTARTUPKEY.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.TPMANDPINANDSTARTUPKEY.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.PUBLICKEY.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.PUBLICKEY.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.PASSPHRASE.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.PASSPHRASE.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.TPMCERTIFICATE.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.TPMCERTIFICATE.getKeyProtectorTypeI18N());
        }else if(kptId.equals(BLMDataDictConstants.KeyProtectorType.SECURITYIDENTIFIER.getKeyProtectorTypeId())){
            kptI18N = I18N.getMsg(BLMDataDictConstants.KeyProtectorType.SECURITYIDENTIFIER.getKeyProtectorTypeI18N());
        }else{
            kptI18N = "--";
        }
        return kptI18N;
    }

    /**
     *@param  encMinValue                minimum value of encryption status
     *@param  encMaxValue                maximum value of encryption status
     *@param  encAvgPercentage           Average encryption percentage of encryption status
     *@param  encMaxPercentage           Max encryption percentage of encryption status
     *returns string value of Status Column in General Tab of ManagedSystems.
     * **/
    public static String getManagedSystemEncStatus(Integer encMinValue, Integer encMaxValue, double encAvgPercentage,int encMaxPercentage) {
          // Min and max are encryption status ids over every drive of one resource. When all
          // drives share one status, the status is normalised: 1 with an average below 100 becomes
          // 4 (partial), 2 and 4 fold to 2, 3 and 5 fold to 3. Example: ids {1,1} at 100% and 60%
          // give average 80, so the result is the partial label.
          String i18nValue=null;
          if(encMinValue.equals(encMaxValue)){
              if((encMinValue.equals(1) && encAvgPercentage!= 100)){
                  encMaxValue=4;
              }
              else if(encMinValue.equals(0)){
                  encMaxValue=0;
              }
              else if(encMaxValue == 2 ||
                      encMaxValue == 4){
                  encMaxValue=2;
              }
              else if(encMaxValue == 3 ||
                      encMaxValue == 5){
                  encMaxValue=3;
              }
              i18nValue=setManagedSystemI18nValue(encMaxValue);
          }
          else if(encAvgPercentage != 100 && encMaxPercentage == 100){
              i18nValue=setManagedSystemI18nValue(4);
          }
          else if(encMinValue == 0 && encMaxValue != 1){
              if(encMaxValue == 2 ||
                      encMaxValue == 4){
                  encMaxValue=2;
              }
              else if(encMaxValue == 3 ||
                      encMaxValue == 5){
                  encMaxValue=3;
              }
              i18nValue=setManagedSystemI18nValue(encMaxValue);
          }
          else{
              // Any other mix maps by the raw max id; ids above 3 land on the partially encrypted
              // label in setManagedSystemI18nValue.
              i18nValue=setManagedSystemI18nValue(encMaxValue);
          }
          return i18nValue;
    }

    /**
     * returns the size of file in readable units of bytes.
     */

    public static String convertByteToHigherDecimalUnits(long sizeInByte) {
        // Units are binary (1024) but labelled KB/MB/GB/TB; a unit is chosen only when the value
        // exceeds 1, so exactly 1024 bytes shows "1024.00 Byte". Example: 1610612736 bytes gives
        // "1.50 GB".
        double k = (double) sizeInByte / 1024.0;
        double m = (sizeInByte / 1024.0) / 1024.0;
        double g = ((sizeInByte / 1024.0) / 1024.0) / 1024.0;
        double t = (((sizeInByte / 1024.0) / 1024.0) / 1024.0) / 1024.0;
        String sizeString;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (t > 1) {
            sizeString = dec.format(t).concat(" TB");
        } else if (g > 1) {
            sizeString = dec.format(g).concat(" GB");
        } else if (m > 1) {
            sizeString = dec.format(m).concat(" MB");
        } else if (k > 1) {
            sizeString = dec.format(k).concat(" KB");
        } else {
            sizeString = dec.format(sizeInByte).concat(" Byte");
        }
        return sizeString;
    }

    /**
     * 0-3 map to fixed keys; every other value, including 4, 5 and negatives, yields the partially
     * encrypted key.
     */
    public static String setManagedSystemI18nValue(Integer encMaxValue) {
        switch (encMaxValue) {
            case 0:
                return "blm.status.fully_decrypted";
            case 1:
                return "blm.status.fully_encrypted";
            case 2:
                return "blm.status.encryption_inprogress";
            case 3:
                return "blm.status.decryption_inprogress";
            default:
                return "blm.status.partially_encrypted";
        }
    }

    public boolean trashPolicy(List<Long> policyIDs, String remarksArgs, String loginUser) throws Exception {
        boolean trashStatus = true;
        String sourceMethod = "trashPolicy";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        ArrayList<Long> deleteCollectionIDs = new ArrayList<>();
        List<Long> resourceIds;
        int targetResourceType = -1;
        HashMap<String, List<Long>> domainResourceMap = new HashMap<>();
        ArrayList<Long> editCollectionIDs = new ArrayList<>();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean status;
        String i18n = "blm.event.POLICY_TRASH_SUCCESS";
        int eventId = BLMEventConstants.BLM_POLICY_TRASH_SUCCESS;
        SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        HashMap<Long, Boolean> collectionHashMap = smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, true);
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        // Collections flagged true are deleted together with the policy; the rest are only
        // regenerated.
        for (Map.Entry<Long, Boolean> entry : collectionHashMap.entrySet()) {
            if (entry.getValue()) {
                deleteCollectionIDs.add(entry.getKey());
            } else
                editCollectionIDs.add(entry.getKey());
        }
        TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
        try {
            // The remarks argument passed in is replaced by the policy names, so the event text
            // always lists the trashed policies.
            remarksArgs = trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policyIDs));
            status = smpPolicyDataProvider.trashPolicy(policyIDs);
            // The event is logged before the commit, so a failure in addEvent rolls the trash back.
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            SMPTransactionUtil.commitTransaction(transactionManager);
            logger.log(Level.FINEST, "{0} : {1} :: Policy trashed in DB for PolicyIDs: {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString(new List[]{policyIDs})});
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception while forming response {2}", new Object[]{sourceClass, sourceMethod, sme});
            SMPTransactionUtil.rollBackTransaction(transactionManager);
            i18n = "blm.event.POLICY_TRASH_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_TRASH_FAILED;
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            trashStatus = false;
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception while forming response {2}", new Object[]{sourceClass, sourceMethod, ex});
            SMPTransactionUtil.rollBackTransaction(transactionManager);
            i18n = "blm.event.POLICY_TRASH_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_TRASH_FAILED;
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            trashStatus = false;
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while trashing the policy",
                    new String[]{});
        }
        if (status) {
            logger.log(Level.FINEST, "{0} : {1} :: Policy trashed in DB for PolicyIDs: {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString(new List[]{policyIDs})});
            HashMap<String, Object> metaHashMap = null;
            HashMap<Long, CustomGroupBean> customGroupDetails = null;
            if (deleteCollectionIDs.size() > 0) {
                customGroupDetails = smpPolicyDataProvider.getGroupDetailsAssociatedToCollection(deleteCollectionIDs,
                        BLMConstants.CONFIG_BITLOCKER);
                resourceIds = new ArrayList<>();
                for (Long collId : customGroupDetails.keySet()) {
                    resourceIds.add(customGroupDetails.get(collId).getResourceID());
                }
                domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(customerID, resourceIds, domainResourceMap);
                // If resources span more than one type the delete still proceeds with type -1 and
                // the method reports false.
                try {
                    targetResourceType = (new SMPResourceUtil()).getTargetResourceType(resourceIds);
                } catch (DCAPIException e) {
                    logger.log(Level.SEVERE, "{0} : {1} :: Exception occurred while processing Resources Does Not belong to a Type", new Object[]{sourceClass, sourceMethod});
                    trashStatus= false;
                }
                // Meta data is read from the first deleted collection only and reused for the
                // metadata of all of them.
                if (metaHashMap == null) {
                    metaHashMap = smpPolicyDataProvider.getCollectionMetaData(deleteCollectionIDs.get(0));
                }
            }
            SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
            for (Long collnId : deleteCollectionIDs) {
                smpPolicyUtil.deleteCollection(collnId, "BitLocker");
            }
            if (deleteCollectionIDs.size() > 0 && metaHashMap != null) {
                smpPolicyUtil.generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType, "BitLocker");
            }
            logger.log(Level.FINEST, "{0} : {1} :: Deleted Collection related to PolicyIDs:  {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString(new List[]{policyIDs})});
        }
        // Edited collections are regenerated even when the trash call returned false.
        if (editCollectionIDs.size() > 0) {
            ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
            configHandlerCore.updateVersionsAndGenerateXml(editCollectionIDs);
            BLMConfigHandler blmConfigHandler = new BLMConfigHandler();
            for (Long colId : editCollectionIDs) {
                blmConfigHandler.generateBLMMetaData(colId, customerID);
            }
            logger.log(Level.FINEST, "{0} : {1} :: Edited Collection related to PolicyID:   {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString(new List[]{policyIDs})});
        }
        // The customer-wide policy meta file is regenerated after every trash, restore or change
        // so agents see the current list.
        generateBitLockerPolicyMetaJSON(customerID);
        return trashStatus;
    }

    public boolean restorePolicy(List<Long> policyIDs) throws Exception {
        String sourceMethod = "restorePolicy";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean status = new SMPPolicyDataProvider().restorePolicy(policyIDs, customerID);
        logger.log(Level.FINEST, "{0} : {1} :: Restored PolicyIDs:   {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString((new List[]{policyIDs}))});
        generateBitLockerPolicyMetaJSON(customerID);
        return status;
    }

    public boolean deletePolicy(List<Long> policyIDs) throws Exception {
        String sourceMethod = "deletePolicy";
        logger.log(Level.INFO, "{0} : {1} :: method invoked", new Object[]{sourceClass, sourceMethod});
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean status = smpPolicyDataProvider.deletePolicy(policyIDs, customerID);
        logger.log(Level.FINEST, "{0} : {1} :: PolicyIDs deleted:   {2}", new Object[]{sourceClass, sourceMethod, Arrays.toString(new List[]{policyIDs})});
        if (status) {
            BitLockerPolicyMetaDataHandling bitLockerPolicyMetaDataHandling = new BitLockerPolicyMetaDataHandling();
            for (Long policyID : policyIDs) {
                String policyFileNameComplete = bitLockerPolicyMetaDataHandling.getJsonPathForBitLockerPolicy(customerID, policyID);
                logger.log(Level.FINEST, "{0} : {1} :: BitLocker policyID  {2} is deleted", new Object[]{sourceClass, sourceMethod, policyID});
                // Files are removed only after the database delete succeeds, and a missing file is
                // skipped.
                if (ApiFactoryProvider.getFileAccessAPI().isFileExists(policyFileNameComplete)) {
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(policyFileNameComplete);
                }
            }
        }
        return status;
    }

    public HashMap getDeploymentCount(Long groupID, Integer cgCategory, Long techId) throws Exception {
        String sourceMethod = "getDeploymentCount";
        logger.log(Level.INFO, "{0} : {1} :: method invoked", new Object[]{sourceClass, sourceMethod});
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        boolean isAllMgComputer = false;
        boolean isDynamicCG = false;
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        DataSet dataSet = null;
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

        HashMap deploymentCounts = new HashMap();
        long totalComputerCount;
        List groupList = new ArrayList<>();
        // 61 is the managed status used to count computers here and in the resource list.
        int mgstatus = BLMConstants.MANAGED_COMPUTER;
        try {
            BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            deploymentCounts.put("totalComputerCount", 0);
            deploymentCounts.put("deployedComputerCount", 0);

            // Category 10 is all managed computers and 2 a dynamic group; a dynamic group whose
            // flag is false returns the zero counts without querying.
            if (cgCategory == 10) {
                isAllMgComputer = true;
            } else if (cgCategory == 2) {
                isDynamicCG = true;
                if (!(Boolean) SoMDynamicCustomGroupUtil.checkDynamicCGContainsNonVisibleCriteria(Arrays.asList(new Long[]{groupID})).get(groupID)) {
                    return deploymentCounts;
                }
            }
            SelectQuery selectQuery = null;
            Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), mgstatus, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            if (isAllMgComputer) {
                //Loads allmanagedComputer
                totalComputerCount = bitLockerDataProvider.getAllComputerCount(customerID,techId);
                Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
                selectQuery = smpPolicyDataProvider.getPolicyCustomGroupAssociationQuery();
                selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Policy", "ResourcePolicy", policyCriteria, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ResourcePolicy", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.setCriteria(criteria);
                selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);
                Column cgIDColumn = new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID");
                Column countColumn = new Column("SecurityManagedResource", "RESOURCE_ID").distinct().count();
                selectQuery.addSelectColumn(cgIDColumn);
                countColumn.setColumnAlias("count");
                selectQuery.addSelectColumn(countColumn);
                groupList.add(cgIDColumn);
                GroupByClause groupByClause = new GroupByClause(groupList);
                selectQuery.setGroupByClause(groupByClause);
                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery, connection);
                deploymentCounts.put("totalComputerCount", totalComputerCount);
                // The grouped query yields at most one row per group; if several arrive the last
                // count wins.
                while (dataSet.next()) {
                    deploymentCounts.put("deployedComputerCount", dataSet.getValue(2));
                }
            } else if (isDynamicCG) {
                //Computers from Dynamic CG
                selectQuery = new SMPResourceUtil().getDynamicCGQuery(groupID, null, customerID);
                Criteria criteria1 = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
                selectQuery.addJoin(new Join("Resource", "FilterToCustomGroupRel", criteria1, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCustomGroupRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Filter", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("FilterToCollection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);
                Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
                policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("ResourcePolicy", "RESOURCE_ID"), QueryConstants.EQUAL));
                selectQuery.addJoin(new Join("Policy", "ResourcePolicy", policyCriteria, Join.LEFT_JOIN));
                criteria = criteria.and(selectQuery.getCriteria());
                if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                    selectQuery.addJoin(userMapJoin);
                    criteria = criteria.and(loginCrit);
                }
                selectQuery.setCriteria(criteria);
                Column resourceIdCol = Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID");
                Column totalCountIDCol = Column.getColumn("Resource", "RESOURCE_ID");
                Column totalCountCol = totalCountIDCol.distinct().count();
                selectQuery.addSelectColumn(resourceIdCol);
                totalCountCol.setColumnAlias("TOTAL_COMPUTER_COUNT");
                selectQuery.addSelectColumn(totalCountCol);
                Column appliedPolicyIDCol = Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID");
                Column appliedPolicyCountCol = appliedPolicyIDCol.distinct().count();
                appliedPolicyCountCol.setColumnAlias("APPLIED_POLICY_COUNT");
                selectQuery.addSelectColumn(appliedPolicyCountCol);
                groupList.add(resourceIdCol);
                GroupByClause groupByClause = new GroupByClause(groupList);
                selectQuery.setGroupByClause(groupByClause);
                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery, connection);
                while (dataSet.next()) {
                    deploymentCounts.put("totalComputerCount", dataSet.getValue(2));
                    deploymentCounts.put("deployedComputerCount", dataSet.getValue(3));
                }
            } else {
                //Normal Managed CG / Computers from Managed CG
                Set<Long> cgList = CustomGroupUtil.getAllMappedCGIds(Collections.singletonList(groupID));
                SelectQuery membersQuery = new SelectQueryImpl(Table.getTable("Resource"));
                membersQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
                membersQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                membersQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                membersQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                membersQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                membersQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(membersQuery);
                Criteria membersQueryCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgList.toArray(), QueryConstants.IN);
                membersQueryCriteria = membersQueryCriteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), mgstatus, QueryConstants.EQUAL));
                membersQueryCriteria = membersQueryCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                membersQueryCriteria = membersQueryCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
                if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                    membersQuery.addJoin(userMapJoin);
                    membersQueryCriteria = membersQueryCriteria.and(loginCrit);
                }
                membersQuery.setCriteria(membersQueryCriteria);
                DataObject membersDO = DataAccess.get(membersQuery);
                List membersList = DBUtil.getColumnValuesAsList(membersDO.getRows("Resource"), "RESOURCE_ID");
                selectQuery = smpPolicyDataProvider.getPolicyCustomGroupAssociationQuery();
                selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
                // Only policy mappings of the counted members are joined, so the deployed count
                // cannot exceed the members in scope.
                policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), membersList.toArray(), QueryConstants.IN));
                selectQuery.addJoin(new Join("Policy", "ResourcePolicy", policyCriteria, Join.LEFT_JOIN));
                criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgList.toArray(), QueryConstants.IN));
                selectQuery.setCriteria(criteria);
                Column appliedPolicyIDCol = Column.getColumn("ResourcePolicy", "POLICY_ID");
                Column appliedPolicyCountCol = appliedPolicyIDCol.count();
                selectQuery.addSelectColumn(appliedPolicyCountCol);
                appliedPolicyCountCol.setColumnAlias("APPLIED_POLICY_COUNT");
                GroupByClause groupByClause = new GroupByClause(groupList);
                selectQuery.setGroupByClause(groupByClause);
                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery, connection);
                while (dataSet.next()) {
                    // The total is only written when the policy query returns a row; otherwise
                    // both counts stay 0 even if the group has members.
                    deploymentCounts.put("totalComputerCount", membersList.size());
                    deploymentCounts.put("deployedComputerCount", dataSet.getValue(1));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception...", e);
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

        return deploymentCounts;
    }

    public List<CustomGroupBean> getCustomGroupForUser(String searchText, Long loginId, Integer start, Integer limit) throws Exception {
        String sourceMethod = "getCustomGroupForUser";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
        List<CustomGroupBean> cgGroupBeanList = new ArrayList<>();
        List<Long> customGroupIDs = new ArrayList<>();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        Join join = new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        sq.addJoin(join);
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
        // Categories 1 and 5 are always listed; 2, 10 and 11 only for users with the
        // All_Managed_Computer role.
        List<Integer> supportedCGCategory = new ArrayList<Integer>() {{
            add(1);
            add(5);
        }};
        if (SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
            supportedCGCategory.add(2);
            supportedCGCategory.add(10);
            supportedCGCategory.add(11);
        }
        Criteria cgCategoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), supportedCGCategory.toArray(), QueryConstants.IN);
        if (searchText != null && !searchText.equalsIgnoreCase("")) {
            // CONTAINS with false is used for the name search as in the other list queries.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchText, QueryConstants.CONTAINS, false));
        }
        criteria = criteria.and(cgCategoryCriteria);
        sq.setCriteria(criteria);
        ArrayList<String> smpAdminRoleList = new ArrayList<>(SMPCoreConstants.SMP_MODULE_ADMINS.values());
        SMPResourceService smpResourceService = new SMPResourceService();
        boolean isScopedAdmin = smpResourceService.isUserInRoleList(loginId, smpAdminRoleList);
        boolean isAllScope = DMUserHandler.isUserInRole(loginId, "All_Managed_Computer");
        // Scoped admins with full scope use the CG-based scope query; everyone else uses the
        // variant with false.
        if (isScopedAdmin && isAllScope) {
            sq = RBCAQueryProvider.getRBCGQueryUsingCG(sq, loginId); // Loads CGs for scoped admin role
        } else {
            sq = RBCAQueryProvider.getRBCGQueryUsingCG(sq, loginId, false);
        }
        sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
        sq.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        sq.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CUSTOMGROUP.RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));

        SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
        boolean addonState = securityAddOnFlags.isAddonApplicable("BitLocker");
        SortColumn freeEditionSort = null;

        // In the free edition with the add-on active the list is sorted by group category
        // descending instead of by name.
        if (addonState) {
            logger.log(Level.INFO, "BLM Addon is in Active State");
            if (securityAddOnFlags.isSecurityFreeEdition()) {
                freeEditionSort = new SortColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), false);
            }
        }
        if (freeEditionSort == null) {
            SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            sq.addSortColumn(sortCol, 0);
        } else {
            sq.addSortColumn(freeEditionSort);
        }
        sq.setRange(new Range(start, limit));
        DataObject dataObject = SyMUtil.getPersistence().get(sq);
        if (!dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("Resource");
            while (iterator.hasNext()) {
                Row resourceRow = (Row) iterator.next();
                CustomGroupBean group = new CustomGroupBean();
                Long resourceID = (Long) resourceRow.get("RESOURCE_ID");
                group.setResourceID(resourceID);
                group.setName((String) resourceRow.get("NAME"));
                Row cgRow = dataObject.getRow("CustomGroup", new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID", "CUSTOMGROUP.RESOURCE_ID"), group.getResourceID(), QueryConstants.EQUAL));
                if (cgRow != null) {
                    group.setCgCategory((Integer) cgRow.get("GROUP_CATEGORY"));
                }
                cgGroupBeanList.add(group);
                customGroupIDs.add(resourceID);
            }
        }
        return dynamicCgComputableCheck(customGroupIDs, cgGroupBeanList);
    }

    public List<CustomGroupBean> dynamicCgComputableCheck(List<Long> customGroupIDs, List<CustomGroupBean> cgGroupBeanList) throws Exception {
        Map nonVisibleCgs = SoMDynamicCustomGroupUtil.checkDynamicCGContainsNonVisibleCriteria(customGroupIDs);
        for (CustomGroupBean customGroupBean : cgGroupBeanList) {
            // Unboxes nothing: a group absent from the map gets a null target-computable flag, not
            // false.
            customGroupBean.setTargetComputable((Boolean) nonVisibleCgs.get(customGroupBean.getResourceID()));
        }
        return cgGroupBeanList;
    }

    public List<Long> getResourceListForCustomGroup(Long customerID, Long loginId, Long groupID, Integer cgCategory, String searchText, Integer start, Integer limit, List<Long> officeIDs) throws DataAccessException {
        String sourceMethod = "getResourceListForCustomGroup";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");

        List<Long> resourceList = new ArrayList<>();
        DataObject dataObject = getResourcesForCustomGroupDO(customerID, loginId, groupID, cgCategory, searchText, start, limit, officeIDs);
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator iterator = dataObject.getRows("Resource");
            while (iterator.hasNext()) {
                Row resourceRow = (Row) iterator.next();
                resourceList.add((Long) resourceRow.get("RESOURCE_ID"));
            }
        }
        return resourceList;
    }

    public DataObject getResourcesForCustomGroupDO(Long customerID, Long loginId, Long groupID, Integer cgCategory, String searchText, Integer start, Integer limit, List<Long> officeIDs) throws DataAccessException {
        String sourceMethod = "getResourcesForCustomGroupDO";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
        DataObject dataObject = null;
        SelectQuery sq = null;
        Criteria criteria = null;
        boolean isAllMgComputer = false;
        boolean isDynamicCG = false;
        try {
            boolean isAdmin = SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer");
            if (cgCategory == 10) {
                isAllMgComputer = true;
            } else if (cgCategory == 2) {
                isDynamicCG = true;
            }
            // Static and all-computers groups build their query here; dynamic groups reuse the
            // dynamic group query and its criteria.
            if (!isDynamicCG) {
                sq = new SelectQueryImpl(Table.getTable("Resource"));
                sq.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

                if (officeIDs != null && !officeIDs.isEmpty()) {
                    // Restrict to the given branch offices
                    criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), officeIDs.toArray(), QueryConstants.IN);
                }
                if (!isAllMgComputer) {
                    sq.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                    sq.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                } else {
                    Criteria criteria1 = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupID, QueryConstants.EQUAL);
                    sq.addJoin(new Join("Resource", "CustomGroup", criteria1, Join.INNER_JOIN));
                }
            } else {
                SMPResourceUtil smpResourceUtil = new SMPResourceUtil();
                sq = smpResourceUtil.getDynamicCustomGroupQuery(groupID, null, customerID, officeIDs);
                Criteria criteria1 = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groupID, QueryConstants.EQUAL);
                sq.addJoin(new Join("Resource", "CustomGroup", criteria1, Join.INNER_JOIN));
                criteria = sq.getCriteria();
            }

            if (criteria != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
            } else {
                criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
            }

            List<Integer> supportedCGCategory = new ArrayList<Integer>() {{
                add(1);
                add(5);
            }};
            if (isAdmin) {
                supportedCGCategory.add(2);
                supportedCGCategory.add(10);
                supportedCGCategory.add(11);
            }
            Criteria cgCategoryCriteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), supportedCGCategory.toArray(), QueryConstants.IN);
            // Search criteria
            if (searchText != null && !searchText.equalsIgnoreCase("")) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchText, QueryConstants.CONTAINS, false));
            }
            // Getting Computers of all Ids in CG
            if (groupID != null && groupID > 0) {
                Set<Long> cgList = CustomGroupUtil.getAllMappedCGIds(Collections.singletonList(groupID));
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cgList.toArray(), QueryConstants.IN));
            }

            criteria = criteria.and(cgCategoryCriteria);
            // Users without the All_Managed_Computer role only see computers mapped to their
            // login.
            if (!isAdmin) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
                sq.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }
            Criteria managedCompCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
            criteria = criteria.and(managedCompCriteria);
            sq.setCriteria(criteria);

            // Add resource scope criteria for scoped admin login
            sq = RBCAQueryProvider.getRBCGQueryUsingCG(sq, loginId);
            sq = new BitLockerDataProvider().getBitLockerInstalledAndAvailableQuery(sq, true);


            sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
            sq.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));

            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            boolean addonState = securityAddOnFlags.isAddonApplicable("BitLocker");
            SortColumn freeEditionSort = null;

            if (addonState) {
                logger.log(Level.INFO, "BLM Addon is in Active State");
                if (securityAddOnFlags.isSecurityFreeEdition()) {
                    freeEditionSort = new SortColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), false);
                }
            }
            if (freeEditionSort == null) {
                SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"), true);
                sq.addSortColumn(sortCol, 0);
            } else {
                sq.addSortColumn(freeEditionSort);
            }
            sq.setRange(new Range(start,limit));
            dataObject = SyMUtil.getPersistence().get(sq);


        } catch (Exception ex) {
            SMPLogUtil.addLog(logger, Level.SEVERE, "{0}::{1}::Exception while fetching the computer list for Cg {2}, Category {3}", new Object[]{sourceClass, sourceMethod, groupID, cgCategory}, ex);
            throw new DataAccessException("Exception while fetching the computer list", ex);
        }

        return dataObject;
    }

    public Long getResourceCount(Long customerID, Long loginId, Long groupID, Integer cgCategory) throws DataAccessException {
        String sourceMethod = "getResourceCount";
        logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
        boolean isAllMgComputer = false;
        boolean isDynamicCG = false;
        long count = 0;
        try {
            BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            if (cgCategory == 10) {
                isAllMgComputer = true;
            } else if (cgCategory == 2) {
                isDynamicCG = true;
            }
            if (isAllMgComputer) {
                count = bitLockerDataProvider.getAllComputerCount(customerID, loginId, true);
            } else if (isDynamicCG) {
                SMPResourceUtil smpResourceUtil = new SMPResourceUtil();
                SelectQuery selectQuery = smpResourceUtil.getDynamicCGQuery(groupID, null, customerID);
                selectQuery = bitLockerDataProvider.getBitLockerInstalledAndAvailableQuery(selectQuery, true);
                Criteria criteria = selectQuery.getCriteria();
                if (!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
                    selectQuery.addJoin(userMapJoin);
                    criteria = criteria.and(loginCrit);
                }
                selectQuery.setCriteria(criteria);
                count = DBUtil.getRecordCount(selectQuery, "Resource", "RESOURCE_ID");
            } else {
                // Unlike the other lists, only direct members of this group are counted, without
                // mapped subgroups.
                Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery = bitLockerDataProvider.getBitLockerInstalledAndAvailableQuery(selectQuery, true);
                if (!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
                    selectQuery.addJoin(userMapJoin);
                    criteria = criteria.and(loginCrit);
                }
                selectQuery.setCriteria(criteria);
                count = DBUtil.getRecordCount(selectQuery, "Resource", "RESOURCE_ID");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception ", e);
            throw new DataAccessException("Exception while counting the computers", e);
        }
        return count;
    }


    /**
     * DESC : Trim the last char comma(,)
     *
     * @param data   StringBuilder
     **/
    public static String trimTrialingComma(StringBuilder data) {
        String resultString = "";
        if (data.length() > 0) {
            // Everything before the last comma is kept; a non-empty builder without a comma makes
            // lastIndexOf return -1 and substring throws.
            resultString = data.substring(0, data.lastIndexOf(","));
        }
        return resultString;
    }

    /**
     * DESC : Keep the text before the first comma(,)
     *
     * @param data   StringBuilder
     **/
    public static String trimTrialingCommaForSpecVersion(StringBuilder data) {
        String resultString = "";
        if (data.length() > 0) {
            resultString = data.substring(0, data.indexOf(","));
        }
        return resultString;
    }

    /**
     * DESC : To generate BitLocker Change Recovery json file
     *
     * @param customerID   Long
     * @throws Exception
     **/
    public void generateChangeRecoveryKeyJSON(Long customerID) throws Exception {
        String sourceMethod = "generateChangeRecoveryKeyJSON";
        logger.log(Level.INFO, "{0} : {1} :: Triggered Change RecoveryKey json file generation", new Object[]{sourceClass, sourceMethod});
        String jsonFilePath = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "blm-change-rec-key.json";
        logger.log(Level.FINEST, "{0} : {1} :: Constructed Change RecoveryKey json file path: {2}", new Object[]{sourceClass, sourceMethod, jsonFilePath});

        DataObject dataObject = (new BitLockerDataProvider().getBitlockerChangeRecoveryKey(customerID));
        logger.log(Level.FINEST, "{0} : {1} :: Fetch Change RecoveryKey data from DB", new Object[]{sourceClass, sourceMethod});
        String dataString = Do2JsonConverter.getJsonString(dataObject);
        ApiFactoryProvider.getFileAccessAPI().writeFile(jsonFilePath, dataString.getBytes());

        updateMetaDataVersionAndGenerateJSON("blm-change-rec-key", customerID);
        logger.log(Level.FINEST, "{0} : {1} :: Change RecoveryKey json update and generate meta data", new Object[]{sourceClass, sourceMethod});
        updateMasterMetaDataVersion("blm-change-rec-key", customerID);
    }

    /**
     * To check the user is authorized to access the resource or not
     *
     * @param loginID    Long
     * @param resourceId Long
     * @return boolean
     */
    public boolean isAuthorizedResource(Long loginID, Long resourceId) {
        String sourceMethod = "isAuthorizedResource";
        try {
            // validating the user is authorized to manage the computer
            boolean isComputerManagedByUser = SoMUserHandler.isUserManagingComputer(loginID, resourceId);
            if (!isComputerManagedByUser) {
                return false;
            }
            // Validating the resource is part of Security Managed Resource
            SMPPolicyDataProvider policyDataProvider = new SMPPolicyDataProvider();
            return policyDataProvider.isSecurityManagedResource(resourceId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while performing authorization check on resource", ex);
            return false;
        }
    }
    /**
     * To check the user is authorized to access the resource or not
     *
     * @param loginID    Long
     * @param resourceId Long
     * @return boolean
     */
    public boolean isAuthorizedBLMResource(Long loginID, Long resourceId) {
        String sourceMethod = "isAuthorizedResource";
        try {
            // validating the user is authorized to manage the computer
            return SoMUserHandler.isUserManagingComputer(loginID, resourceId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while performing authorization check on resource", ex);
            return false;
        }
    }

    /**
     * To check the user is authorized to access the bitLocker policy or not
     *
     * @param loginID    Long
     * @param policyID Long
     * @return boolean
     */

    public boolean validateScope(Long policyID, Long loginID, boolean isBLMAdmin, boolean isAdmin,
                                 Integer statusID) {
        String sourceMethod = "validateScope";
        try {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
            SMPResourceService smpResourceService = new SMPResourceService();
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            ArrayList<String> smpAdminRoleList = new ArrayList<String>(SMPCoreConstants.SMP_MODULE_ADMINS.values());
            boolean isScopedAdmin = smpResourceService.isUserInRoleList(loginID, smpAdminRoleList);
            boolean isAllScope = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // A null status is treated as draft.
            if (statusID == null) {
                statusID = 0; // no status given, treat it as 0
            }
            // Non-BitLocker admins cannot act on published policies.
            if (!isBLMAdmin && smpPolicyDataProvider.isPolicyPublished(policyID, "BitLocker")) {
                return false;
            }
            List<Long> customGroupIDs = smpPolicyDataProvider.getCustomGroupIDAssociatedToPolicy(policyID, "BitLocker");
            // A policy with no associated groups is always in scope.
            if (customGroupIDs.isEmpty()) {
                return true;
            } else {
                if (isBLMAdmin) {
                    // BitLocker admins are refused for draft status; other scoped admins only pass
                    // when every associated group lies in their own group list.
                    if (statusID == 0) {
                        return false;
                    }
                    if (isAdmin || !isScopedAdmin || isAllScope) {
                        return true;
                    } else {
                        ArrayList<Long> scopeResIdList = (ArrayList<Long>) smpResourceService.getLoginIdBasedCGList(loginID, "BitLocker");
                        // Removes from the list returned by the provider, which also mutates it.
                        customGroupIDs.removeAll(scopeResIdList);
                        return customGroupIDs.isEmpty();
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while performing validate scope", e);
            return false;
        }
        return false;
    }

    /**
     * To add or update the recovery key viewed param in meTrackData
     *
     * @param customerID  String
     * @param recKeyError Boolean
     */
    public void meTrackRecoveryKeyViewed(String customerID, Boolean recKeyError) {
        String sourceMethod = "meTrackRecoveryKeyViewed";
        try {
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "invoked");
            long value = 0;
            Object count = BLMMETrackErrorFileJson.getViewedRecoveryKeyParams(customerID, null, recKeyError);
            if (count != null) {
                String type = "";
                // Sentinel strings mark a missing customer or error entry; they are passed as the
                // type and the count restarts at 1.
                if (count.equals("errorIdEmpty") || count.equals("customerIdEmpty")) {
                    type = count.toString();
                } else {
                    value = Long.parseLong(count + "");
                }
                value++;
                BLMMETrackErrorFileJson.updateViewedRecKeyParams(null, type, customerID, value + "", recKeyError);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while adding meTrack data", e);

        }
    }

    /**
     * To add or update the BitLocker error count param in meTrackData
     *
     * @param jsonObject JSONObject
     * @param customerID long
     */

    public void meTrackBLMErrorDetails(JSONObject jsonObject, long customerID) {
        String sourceMethod = "meTrackErrorDetails";
        try {
            String errorID = jsonObject.get("error_code") + "";
            String errorType = jsonObject.get("action") + "";
            String filePath = null;
            long value = 0;
            String type = "errorIdEmpty";
            // MSP setups record all errors under customer -1.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                customerID = -1;
            }
            Object count = BLMMETrackErrorFileJson.getErrorTrackingParams(filePath, customerID + "", errorType, errorID);
            if (count.equals("customerIdEmpty") || count.equals("errorTypeEmpty") || count.equals("errorIdEmpty")) {
                type = count.toString();
            } else {
                value = Long.parseLong(count + "");
            }
            value++;
            // Only a numeric action (may be negative) and a non-negative numeric error code are
            // stored.
            if ((errorType.matches("-?\\d+")) && (errorID.matches("\\d+"))) {
                BLMMETrackErrorFileJson.updateErrorKeyParams(filePath, type, customerID + "", errorType, errorID, value + "");
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
        }
    }

    public BLMPrerequisitesBean fillPrerequisitesData (String category, Object value) {
        BLMPrerequisitesBean blmPrerequisitesBean = new BLMPrerequisitesBean();
        ArrayList<BLMPrerequisitesBean> subCategoryBeans = new ArrayList<>();
        ArrayList<Long> subCategories = null;
        BLMPrerequisitesBean subCategoryBean;
        Long totalCount = 0L;
       // For "bitlocker_incompatible" the value must be a list of counts; every other category
       // expects a Long total, and a mismatch fails the cast.
       if(category.equalsIgnoreCase("bitlocker_incompatible")){
            subCategories = (ArrayList<Long>) value;
        }else {
            totalCount = (Long) value;
            }

        switch (category) {
            case "bitlocker_incompatible":
                // List position decides the sub category: index 0 is bitlocker_disabled, 1 is
                // wmi_failed; later indexes get no name, and null entries are skipped.
                for (int index = 0; index < subCategories.size(); index++) {
                    Long count = subCategories.get(index);
                    if (count != null) {
                        subCategoryBean = new BLMPrerequisitesBean();
                        subCategoryBean.setFilterName("prerequisiteFailureStatus");
                        subCategoryBean.setCount(count);
                        totalCount = totalCount + count;
                        switch (index) {
                            case 0:
                                subCategoryBean.setName("bitlocker_disabled");
                                subCategoryBean.setFilterValue("0");
                                break;
                            case 1:
                                subCategoryBean.setName("wmi_failed");
                                subCategoryBean.setFilterValue("2");
                                break;
                        }
                        subCategoryBeans.add(subCategoryBean);
                    }
                }
                break;
            case "bitlocker_disabled":
                blmPrerequisitesBean.setFilterValue("0");
                blmPrerequisitesBean.setFilterName("prerequisiteFailureStatus");
                break;
            case "wmi_failed":
                blmPrerequisitesBean.setFilterValue("2");
                blmPrerequisitesBean.setFilterName("prerequisiteFailureStatus");
                break;
            case "tpm_ownership":
                blmPrerequisitesBean.setFilterValue("3");
                blmPrerequisitesBean.setFilterName("prerequisiteFailureStatus");
                break;
            case "gpo_incompatible":
                blmPrerequisitesBean.setFilterValue("4");
                blmPrerequisitesBean.setFilterName("prerequisiteFailureStatus");
                break;
            case "bitlocker_unavailable":
                blmPrerequisitesBean.setFilterValue("1");
                blmPrerequisitesBean.setFilterName("prerequisiteFailureStatus");
                break;
        }

        blmPrerequisitesBean.setName(category);
        blmPrerequisitesBean.setCount(totalCount);
        // Only bios_mode_incompatible opens the BIOS report view; all other categories share the
        // prerequisites view.
        blmPrerequisitesBean.setViewName(category.equalsIgnoreCase("bios_mode_incompatible") ? "BIOSModeIncompatibilityReportView" : "EncryptionPrerequisitesIncompatibilityReportView");
        blmPrerequisitesBean.setSubCategories(subCategoryBeans);
        return blmPrerequisitesBean;
    }
    public static Boolean validateRecoveryKey(String key){
        String sourceMethod = "validateRecoveryKey";
        Boolean result = Boolean.FALSE;
        try {
            // Accepts exactly 48 digits in 8 dash-separated groups of six, e.g.
            // 111111-222222-...-888888; null returns false.
            String regex="^\\d{6}(-\\d{6}){7}";
            if(key!=null){
                result=Pattern.matches(regex,key);
            }
        }catch (Exception ex){
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception occurred ::", ex);
            throw ex;
        }
        return result;
    }

    public void decryptAllEncKeys(String  tableName)
    {
        String sourceMethod = "decryptAllEncKeys";
        SelectQuery selectQuery;
        DataObject dataObject;
        Long resourceId = null;
        String recoveryKey;
        Long bld2kptid = null;
        Integer batchCount = 5000;
        Integer start = 0;
        String columnName = null;
        Criteria criteria = null;
        logger.log(Level.INFO,"Entered into :: {0} :: With tablename: {1}",new Object[] {sourceMethod,tableName});
        try{
		    selectQuery =  new SelectQueryImpl(Table.getTable(tableName));
            if (tableName.equalsIgnoreCase("BLMRecoveryKeyDetail"))
            {
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "BLD2KPT_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "ENC_STATUS"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "RECOVERY_KEY"));
                criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","ENC_STATUS"), Boolean.TRUE, QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                columnName = "RECOVERY_KEY_ID";
            }
            if(tableName.equalsIgnoreCase("BLMRecoveryKeyDetailAudit")) {
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetailAudit", "ENC_STATUS"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY"));
                criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","ENC_STATUS"), Boolean.TRUE, QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                columnName = "RECOVERY_KEY_AUDIT_ID";
            }
            Integer datavolume = DBUtil.getRecordCount(tableName,columnName,criteria);
            // Integer division plus one always runs an extra batch; with 10000 rows and batch 5000
            // that is 3 pages, the last empty.
            Integer batches = datavolume / batchCount + 1;
            for (int i = 0; i < batches; i++) {
                // Rows decrypted in a batch get ENC_STATUS false and leave the criteria, so start
                // advances only past the rows that stayed encrypted.
                int decrypted = 0;
                selectQuery.setRange(new Range(start, batchCount));
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows(tableName);
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        String encRecoveryKey = (String) row.get("RECOVERY_KEY");
                        String keyProtector = (String) row.get("KEY_PROTECTOR_ID");
                        // Placeholder or null keys are left untouched and keep ENC_STATUS true.
                        if (encRecoveryKey != null && !encRecoveryKey.equalsIgnoreCase("000000")) {
                            recoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(encRecoveryKey, 8);
                            if(validateRecoveryKey(recoveryKey)) {
                                row.set("RECOVERY_KEY", recoveryKey);
                                row.set("ENC_STATUS", false);
                                dataObject.updateRow(row);
                                decrypted++;
                            } else {
                                logger.log(Level.INFO, "{0} : {1} :: Decrypted recovery key is not valid for id: {2}", new Object[]{sourceClass, sourceMethod, keyProtector});
                                if(tableName.equalsIgnoreCase("BLMRecoveryKeyDetailAudit")) {
                                    resourceId = (Long)row.get("RESOURCE_ID");
                                }
                                else {
                                    bld2kptid = (Long)row.get("BLD2KPT_ID");
                                    resourceId = getResourceIDForRecKey(bld2kptid);
                                }
                                // For the audit table the resource id comes straight from the row;
                                // otherwise it is resolved through the drive mapping and is -1
                                // when not found.
                                oneLineLoggingForFailedRecKey("RECOVERY_KEY_CORRUPTED",keyProtector,encRecoveryKey,resourceId);
                                meTrackRecoveryKeyViewed(null, true);
                            }
                        } else {
                            logger.log(Level.INFO, "{0} : {1} :: Recovery key is null/default for id:  {2}", new Object[]{sourceClass, sourceMethod, keyProtector});
                        }
                    }
                    SyMUtil.getPersistence().update(dataObject);
                }
                start = start + batchCount - decrypted;
            }
        }
        catch(Exception e) {
            logger.logp(Level.SEVERE,sourceClass,sourceMethod,"Exception occurred ::",e);
        }
    }

    public static void oneLineLoggingForFailedRecKey(String key, String keyProtectorId, String recoverykey, Long resourceId) {
        String oneLineMethodName = key;
        org.json.simple.JSONObject oneLineLoggerObj = new org.json.simple.JSONObject();
        // -1 is the not-found value from getResourceIDForRecKey and is logged as "Unknown"; a null
        // resourceId would throw on unboxing here.
        oneLineLoggerObj.put("RESOURCE_ID", resourceId != -1 ? resourceId : "Unknown");
        oneLineLoggerObj.put("KEY_PROTECTOR_ID", keyProtectorId);
        oneLineLoggerObj.put("ENC_RECOVERY_KEY", recoverykey);
        oneLineLoggerObj.put("UPDATED_TIME", LocalDateTime.now());
        SecurityOneLineLogger.log("BitLocker",oneLineMethodName,oneLineLoggerObj, Level.INFO);
    }

    public  Long getResourceIDForRecKey(Long bld2kptId) {
        // -1 is returned when no resource is found or the lookup fails.
        Long resourceID  = -1L;
        String sourceMethod =  "getResourceIDForRecKey";
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));
            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID" }, new String[]{ "BLD2KPT_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID" }, new String[]{ "BLD_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID" }, new String[]{ "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"), bld2kptId, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("Resource");
                resourceID = (Long) row.get("RESOURCE_ID");
            }
        }
        catch (Exception ex){
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception occurred ::", ex);

        }
        return resourceID;
    }
}
