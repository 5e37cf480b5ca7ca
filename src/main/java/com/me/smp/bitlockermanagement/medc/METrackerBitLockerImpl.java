/*
 * Collects BitLocker management usage statistics for the tracker and returns them as a Properties
 * object whose values are JSON strings. getTrackerProperties picks a customer id, then fills four
 * entries in a fixed order: policy counts, machine counts, per-customer error details, and raw
 * table counts. Counts come from BitLockerDataProvider, BLMGraphDataProducer, a JSON file read
 * through BLMMETrackErrorFileJson, and queries built here and run through DBUtil or the
 * persistence layer. The properties field is kept between calls and is replaced with a fresh
 * instance when it already holds entries, so each call reports only the current numbers.
 */
package com.me.smp.bitlockermanagement.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.dashboard.BLMGraphDataProducer;
import com.me.smp.bitlockermanagement.core.filehandling.BLMMETrackErrorFileJson;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.bitlockermanagement.core.utils.IBitLockerDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.UESParamUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class METrackerBitLockerImpl implements MEDMTracker 
{
    /**
     * Returned to the caller as is; getTrackerProperties replaces it rather than clearing it when
     * it already holds entries.
     */
    private Properties bitlockerTrackerProperties = new Properties();
    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = "METrackerBitLockerImpl";

    /**
     * Key for the table-count entry; the other three property keys are literals inside
     * getTrackerProperties.
     */
    public final String table_data = "Table_Data";
    public Properties getTrackerProperties() {
        try {
            // In MSP setups every lookup uses -1 instead of a real customer id, so file sections
            // and counts keyed by "-1" are the ones reported.
            Long customerID;
            if (CustomerInfoUtil.getInstance().isMSP()) {
                customerID = -1L;
            } else {
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
            }

            SyMLogger.info(logger, sourceClass, "getProperties", "BitLockerMgmt implementation starts... "+ customerID);

            // Swapping in a new instance means a caller still holding the previous result keeps
            // its old entries unchanged.
            if (!bitlockerTrackerProperties.isEmpty()) {
                bitlockerTrackerProperties = new Properties();
            }
            // The four entries are filled one after another inside a single try. If any step
            // throws, the later entries stay unset and the catch returns whatever was filled. For
            // example, a failure in the table counts still returns the policy, machine and error
            // entries.
            bitlockerTrackerProperties.setProperty("BLM_policy_info", getBLMPolicyDetails(customerID).toString());
            bitlockerTrackerProperties.setProperty("BLM_machine_info", getBLMMachineDetails(customerID).toString());
            bitlockerTrackerProperties.setProperty("BLM_error_info", getBLMErrorDetails(customerID).toString());
            bitlockerTrackerProperties.setProperty(table_data,getAddonTableCounts().toString()); 
            SyMLogger.info(logger, sourceClass, "getTrackerProperties", "BitLockerMgmt Summary : " + bitlockerTrackerProperties );
            SyMLogger.info(logger, sourceClass, "getTrackerProperties", "BitLockerMgmt implementation ends...");

        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getTrackerProperties", "Exception : ", e);
        }
        return bitlockerTrackerProperties;
    }

    /**
     * Reads the tracker JSON file, whose top level is keyed by customer id as a string, for
     * example "-1" under MSP. It returns that customer's object, or an empty object when the id is
     * absent.
     */
    private JSONObject getBLMErrorDetails(Long customerID) {
        JSONObject jsonObject = new JSONObject();
        JSONObject customerIdJson = BLMMETrackErrorFileJson.getParamsFromFile(null);
        if (customerIdJson.containsKey(customerID + "")) {
            jsonObject = (JSONObject) customerIdJson.get(customerID + "");
        }
        return jsonObject;
    }

    /**
     * Builds the machine-level counts for one customer. The first argument 0L and the trailing
     * numeric or boolean arguments are passed unchanged to the provider methods, and their meaning
     * lives there.
     */
    private JSONObject getBLMMachineDetails(Long customerID)
    {
        JSONObject jsonObject = new JSONObject();
        BLMGraphDataProducer blmGraphDataProducer = new BLMGraphDataProducer();
        IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();

        jsonObject.put("WTPM",blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 3, true));
        jsonObject.put("EWTPM",bitLockerDataProvider.getWithOutTPMMachineCount(customerID));
        jsonObject.put("TVM",bitLockerDataProvider.getVMMachineCount(customerID,false));
        jsonObject.put("EVM",bitLockerDataProvider.getVMMachineCount(customerID,true));
        // Not a database count: it comes from the "RKV" section of the tracker file through
        // getRecoveryKeyCount.
        jsonObject.put("RKV",getRecoveryKeyCount(customerID));
        // The same provider method is called with last argument 2 for "PF" and 0 for "PDU", so the
        // two keys report different selections of failed-prerequisite computers.
        jsonObject.put("PF",bitLockerDataProvider.getPrerequisitesFailedComputersCount(customerID, 0L,2));
        jsonObject.put("PDU",bitLockerDataProvider.getPrerequisitesFailedComputersCount(customerID, 0L,0));
        // The stored parameter is read twice, once for the null check and once for parsing. A
        // missing value gives 0; a non-numeric one throws NumberFormatException, which ends
        // getTrackerProperties before the machine entry is set.
        jsonObject.put("PFRU", UESParamUtil.getUESParameterFromDB("EncryptionPrerequisitesIncompatibilityReportView")!=null?Long.parseLong(UESParamUtil.getUESParameterFromDB("EncryptionPrerequisitesIncompatibilityReportView")):0L);

        return jsonObject;
    }

    /**
     * Looks up the "RKV" section of the same tracker file that getBLMErrorDetails reads, keyed by
     * customer id string. The value is converted through its string form, so a stored 5 or "5"
     * both yield 5L. A missing section, a missing customer or a null value yields 0.
     */
    private Long getRecoveryKeyCount(Long customerID) {
        Long viewedCount = 0L;
        JSONObject meTrackJson = BLMMETrackErrorFileJson.getParamsFromFile(null);
        if(meTrackJson.containsKey("RKV")){
            JSONObject recoveryKeyJson = (JSONObject) meTrackJson.get("RKV");
            if(recoveryKeyJson.containsKey(customerID + "")){
                Object count = recoveryKeyJson.get(customerID + "");
                viewedCount = count == null ? 0L : Long.parseLong(count + "");
            }
        }
        return viewedCount;
    }

    /**
     * Builds the policy-level counts. Most keys call getPolicyCountByStatus with the key itself as
     * the status code and read the result back under that same key, so a new key needs a matching
     * entry in the provider's result. The two database counts at the end and the computer counts
     * added by getCompCountBasedPolicy are written into the same object.
     */
    private JSONObject getBLMPolicyDetails(Long customerID) {

        JSONObject jsonObject = new JSONObject();
        IBitLockerDataProvider policyDataProvider = new BitLockerDataProvider();
        // The provider's result is wrapped in org.json so that getInt can read it. getInt throws
        // if "Enabled" or "Disabled" is missing or not numeric, and that aborts the whole policy
        // entry.
        org.json.JSONObject recKeyCount= new org.json.JSONObject(policyDataProvider.getRecKeyRetentionCount(customerID));
        jsonObject.put("EPP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"EPP").get("EPP"));
        jsonObject.put("EAP",policyDataProvider.getAssociatedPolicyCount(1L,customerID));
        jsonObject.put("US",policyDataProvider.getPolicyCountByStatus(1L,customerID,"US").get("US"));
        jsonObject.put("OSO",policyDataProvider.getPolicyCountByStatus(1L,customerID,"OSO").get("OSO"));
        jsonObject.put("PP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"PP").get("PP"));
        jsonObject.put("DCS",policyDataProvider.getPolicyCountByStatus(1L,customerID,"DCS").get("DCS"));
        jsonObject.put("MIGP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"MIGP").get("MIGP"));
        jsonObject.put("MXGP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"MXGP").get("MXGP"));
        jsonObject.put("RKMII",policyDataProvider.getPolicyCountByStatus(1L,customerID,"RKMII").get("RKMII"));
        jsonObject.put("RKMXI",policyDataProvider.getPolicyCountByStatus(1L,customerID,"RKMXI").get("RKMXI"));
        jsonObject.put("RRK",policyDataProvider.getPolicyCountByStatus(1L,customerID,"RRK").get("RRK"));
        // Same call as "EAP" but with first argument 2L instead of 1L.
        jsonObject.put("DAP",policyDataProvider.getAssociatedPolicyCount(2L,customerID));
        jsonObject.put("BRKRE",recKeyCount.getInt("Enabled"));
        jsonObject.put("BRKRD",recKeyCount.getInt("Disabled"));
        jsonObject.put("TAPP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"TAPP").get("TAPP"));
        jsonObject.put("TAEPP",policyDataProvider.getPolicyCountByStatus(1L,customerID,"TAEPP").get("TAEPP"));
        // The three-argument overload narrows the associated-policy count to one key protector
        // type, taken from the enum's id.
        jsonObject.put("TAPAP",policyDataProvider.getAssociatedPolicyCount(1L,customerID, BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId()));
        jsonObject.put("TAEPAP",policyDataProvider.getAssociatedPolicyCount(1L,customerID,BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId()));
        SMPDataProviderUtil smpDataProviderUtil = new SMPDataProviderUtil();
        // Extends the dynamic-group association query for the BitLocker config. It joins
        // ConfigData through CFGDataToPolicy to BitLockerMgmtPolicy, adds ACTION = 1 to the
        // query's existing criteria, and counts distinct CONFIG_DATA_ID values.
        SelectQuery enc_selectQuery = smpDataProviderUtil.getDynamicCGAssociatedCount(BLMConstants.CONFIG_BITLOCKER);
        enc_selectQuery.addJoin(new Join("ConfigData", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        enc_selectQuery.addJoin(new Join("CFGDataToPolicy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        Criteria criteria = enc_selectQuery.getCriteria().and(new Criteria(new Column("BitLockerMgmtPolicy", "ACTION"), 1, QueryConstants.EQUAL));
        enc_selectQuery.setCriteria(criteria);
        // Each database count has its own try, so a failure only leaves that key ("DCAEP" or
        // "DCADP") out and the method carries on.
        try {
            long count = DBUtil.getRecordActualCount(enc_selectQuery, "ConfigData", "CONFIG_DATA_ID");
            jsonObject.put("DCAEP",count);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getBLMPolicyDetails", "Exception : ", ex);
        }
        // Identical to the query above except ACTION = 2, whose count is stored as "DCADP".
        SelectQuery dec_selectQuery = smpDataProviderUtil.getDynamicCGAssociatedCount(BLMConstants.CONFIG_BITLOCKER);
        dec_selectQuery.addJoin(new Join("ConfigData", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        dec_selectQuery.addJoin(new Join("CFGDataToPolicy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        Criteria criteria1 = dec_selectQuery.getCriteria().and(new Criteria(new Column("BitLockerMgmtPolicy", "ACTION"), 2, QueryConstants.EQUAL));
        dec_selectQuery.setCriteria(criteria1);
        try {
            long count = DBUtil.getRecordActualCount(dec_selectQuery, "ConfigData", "CONFIG_DATA_ID");
            jsonObject.put("DCADP",count);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getBLMPolicyDetails", "Exception : ", ex);
        }
        // Writes "WPC" and "WTPC" into jsonObject in place; the returned reference is the same
        // object, so it is not needed here.
        getCompCountBasedPolicy(jsonObject,customerID);

        return jsonObject;

    }

    /**
     * The parameterless count overload of getAllMachineWithPolicy decides the source list. When it
     * is above 0 the full list is fetched; otherwise getMachineWithPolicy supplies it. "WPC" is
     * that list's size, and the same list is passed in to compute "WTPC", so the two counts always
     * use one shared machine set.
     */
    private JSONObject getCompCountBasedPolicy(JSONObject jsonObject, Long customerID)
    {
        BLMGraphDataProducer blmGraphDataProducer = new BLMGraphDataProducer();
        List<Long> machineIds;
        if (blmGraphDataProducer.getAllMachineWithPolicy(customerID) > 0L) {
            machineIds = blmGraphDataProducer.getAllMachineWithPolicy(customerID, 0l, true);
        } else {
            machineIds = blmGraphDataProducer.getMachineWithPolicy(customerID,0l, true);
        }
        jsonObject.put("WPC",machineIds.size());
        jsonObject.put("WTPC",blmGraphDataProducer.getMachineCountWithoutPolicy(customerID,0l,machineIds,true));

        return jsonObject;
    }
    private JSONObject getCompCountBasedTPM(Long customerID) {
        JSONObject jsonObject = new JSONObject();
        BLMGraphDataProducer blmGraphDataProducer = new BLMGraphDataProducer();
        jsonObject.put("Computer_with_TPM",blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 1, true));
        jsonObject.put("Computer_without_TPM",blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 3, true));
        return jsonObject;
    }

    private JSONObject getCompCountBasedOnEncStatus(Long customerID)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Fully_encrypted_count",getComputerForCountCard(customerID,"FullyEncrypted"));
        jsonObject.put("Fully_decrypted_count",getComputerForCountCard(customerID,"FullyDecrypted"));
        jsonObject.put("Partially_encrypted_count",getComputerForCountCard(customerID,"PartiallyEncrypted"));
        jsonObject.put("EncryptionInProgress_count",getComputerForCountCard(customerID,"EncryptionInprogress"));

        return jsonObject;
    }

    /**
     * The provider reads its filters from a Properties object: "isMeTracker" set to true and
     * "custId" set to the customer id. Any exception is logged and 0 is returned, so a failing
     * card reports 0 rather than stopping the caller.
     */
    private Long getComputerForCountCard(Long customerId, String cardName)
    {
        Long count = 0L;
        Properties countProperties = new java.util.Properties();
        try {
            countProperties.put("isMeTracker",true);
            countProperties.put("custId",customerId);
            count = new BitLockerDataProvider().getComputerForCountCard(countProperties, cardName);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getComputerForCountCard", "Exception : ", e);
        }
        return count;
    }

    private String getPolicyStatus(Integer statusId) {
        String sourceMethod = "getPolicyStatus";
        String status = "";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "getPolicyStatus method invoked:");
        if (statusId == 2) {
            status = "Published";
        } else if (statusId == 0) {
            status = "Draft";
        } else if (statusId == 1) {
            status = "Yet_To_Publish";
        } else if (statusId == 4) {
            status = "Pending";
        } else if (statusId == 5) {
            status = "Declined";
        }
        return status;
    }

    /**
     * Gathers row counts and policy-setting counts across all customers. None of these queries
     * filters by customer id. Any exception is logged and rethrown wrapped, and
     * getTrackerProperties then catches it; this entry is filled last, so the other three survive.
     */
    private JSONObject getAddonTableCounts() throws Exception{
        String methodName="getAddonTableCounts";
        try {
            JSONObject jsonObject = new JSONObject();
            Column column;
            DMDataSetWrapper dmDataSetWrapper;

            // The criteria for this ResourcePolicy-to-Policy query are set only later, just before
            // it is counted as "BLMRP".
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            selectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            Criteria enablePasswordEnforcement = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_ENFORCEMENT"),true, QueryConstants.EQUAL);
            Criteria disablePasswordEnforcement = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_ENFORCEMENT"),false, QueryConstants.EQUAL);
            Criteria zeroDays = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD"),0, QueryConstants.EQUAL);
            // Only positive day counts match.
            Criteria moreThanZeroDays = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD"),0, QueryConstants.GREATER_THAN);
            Criteria Enc = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "ACTION"),1, QueryConstants.EQUAL);
            // Combined with OR, this matches every policy except one where KPT_WITH_TPM is 4 and
            // KPT_WITHOUT_TPM is 1 at the same time. For example, a row with 4 and 2 matches,
            // while a row with 4 and 1 is excluded.
            Criteria tpmOnlyAndProtectionOff = new Criteria(Column.getColumn("BitLockerMgmtPolicy", "KPT_WITH_TPM"),4, QueryConstants.NOT_EQUAL);
            tpmOnlyAndProtectionOff = tpmOnlyAndProtectionOff.or(new Criteria(Column.getColumn("BitLockerMgmtPolicy", "KPT_WITHOUT_TPM"),1, QueryConstants.NOT_EQUAL));
            Criteria otherThan3Days = new Criteria(Column.getColumn("BitLockerMgmtPolicy","PASSWORD_GRACE_PERIOD"),3, QueryConstants.NOT_EQUAL);
            Object sumOfDays=null;

            //Average Days configured for Enhance Pin
            SelectQueryImpl sumOfDaysConfigured = new SelectQueryImpl(Table.getTable("BitLockerMgmtPolicy"));
            // Sums the grace period over policies with enforcement on, a period above 0 and a
            // period other than 3, with no ACTION filter. An aggregate gives at most one row, so
            // only the first row is read. sumOfDays stays null when no row comes back, or when the
            // database sums no rows to NULL.
            sumOfDaysConfigured.setCriteria(enablePasswordEnforcement.and(moreThanZeroDays).and(otherThan3Days));
            column =new Column("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD").summation();
            column.setColumnAlias("sumOfDays");
            sumOfDaysConfigured.addSelectColumn(column);
            dmDataSetWrapper = DMDataSetWrapper.executeQuery(sumOfDaysConfigured);
            if (dmDataSetWrapper.next()) {
                sumOfDays = dmDataSetWrapper.getValue("sumOfDays");
            }

            // Plain totals: each counts the rows of one table by its id column, with no criteria.
            jsonObject.put("BitLockerDrive",DBUtil.getRecordActualCount("BitLockerDrive","BLD_ID",null));
            jsonObject.put("BitLockerStatus",DBUtil.getRecordActualCount("BitLockerStatus","BS_ID",null));
            jsonObject.put("BitLockerDriveToProtectorType",DBUtil.getRecordActualCount("BitLockerDriveToProtectorType","BLD2KPT_ID",null));
            jsonObject.put("BLMRecoveryKeyDetail",DBUtil.getRecordActualCount("BLMRecoveryKeyDetail","RECOVERY_KEY_ID",null));
            jsonObject.put("BLMRecoveryKeyDetailAudit",DBUtil.getRecordActualCount("BLMRecoveryKeyDetailAudit","RECOVERY_KEY_AUDIT_ID",null));

            selectQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
            jsonObject.put("BLMRP",DBUtil.getRecordActualCount(selectQuery,"ResourcePolicy","RESOURCE_POLICY_ID"));
            // Counts recovery key rows whose ENC_STATUS is true.
            jsonObject.put("BNERK",DBUtil.getRecordActualCount("BLMRecoveryKeyDetail","ENC_STATUS",new Criteria(Column.getColumn("BLMRecoveryKeyDetail","ENC_STATUS"),true, QueryConstants.EQUAL)));
            // Three counts over encrypting policies (ACTION = 1). "BLMNEPEWZD" needs enforcement
            // on and a grace period of 0. "BLMNEPEWD" needs enforcement on and a positive period,
            // and "BLMNDPEWD" needs enforcement off and a positive period; both of these also
            // apply the key-protector filter.
            jsonObject.put("BLMNEPEWZD",DBUtil.getRecordActualCount("BitLockerMgmtPolicy","PASSWORD_ENFORCEMENT",(Enc.and(enablePasswordEnforcement)).and(zeroDays)));
            jsonObject.put("BLMNEPEWD",DBUtil.getRecordActualCount("BitLockerMgmtPolicy","PASSWORD_ENFORCEMENT",((Enc.and(enablePasswordEnforcement)).and(moreThanZeroDays)).and(tpmOnlyAndProtectionOff)));
            jsonObject.put("BLMNDPEWD",DBUtil.getRecordActualCount("BitLockerMgmtPolicy","PASSWORD_ENFORCEMENT",((Enc.and(disablePasswordEnforcement)).and(moreThanZeroDays)).and(tpmOnlyAndProtectionOff)));
            // Average grace period: the sum from the earlier query is divided by the count of rows
            // matching the same three conditions, using integer division. For example, periods 7
            // and 14 give 21 / 2 = 10. When no sum was found, the value is 0.
            jsonObject.put("BANDCFEP", sumOfDays!=null?new Long(String.valueOf(sumOfDays)).longValue()/DBUtil.getRecordActualCount("BitLockerMgmtPolicy","PASSWORD_GRACE_PERIOD",((enablePasswordEnforcement.and(moreThanZeroDays)).and(otherThan3Days))):0L);
            jsonObject.put("BLMSE",isSchedulerExecuted());

            return jsonObject;
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : METrackerBitLockerImpl ::  Method : {0}.  Exception is :: {1}", new Object[]{"getAddonTableCounts", exp});
            throw new Exception(exp);
        }
    }

    /**
     * Reports whether the schedule named BitLockerDecryptAllEncKeyTask has an audit row with both
     * times filled in. The inner join drops a schedule with no audit rows, which leaves the result
     * empty and gives FALSE. Only the data object's first Schedule_Audit row is checked, and it
     * counts as processed only when both its scheduled and finish times are non-null and non-empty
     * as strings.
     */
    private Boolean isSchedulerExecuted () throws DataAccessException
    {
        Boolean isProcessed= Boolean.FALSE;
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Schedule"));
        selectQuery.addJoin(new Join("Schedule", "Schedule_Audit", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "AUDIT_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULED_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULE_FINISH_TIME"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Schedule","SCHEDULE_NAME"), "BitLockerDecryptAllEncKeyTask", QueryConstants.EQUAL));

        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty())
        {
            Row row=dataObject.getFirstRow("Schedule_Audit");
            Object scheduledTimeValue=row.get("SCHEDULED_TIME");
            Object finishTimeValue=row.get("SCHEDULE_FINISH_TIME");
            String scheduledTime=scheduledTimeValue != null ? scheduledTimeValue.toString() : null;
            String schedule_finish_time=finishTimeValue != null ? finishTimeValue.toString() : null;
            if(scheduledTime != null && schedule_finish_time != null && !scheduledTime.isEmpty() && !schedule_finish_time.isEmpty())
            {
                isProcessed = Boolean.TRUE;
            }
        }
        return isProcessed;
    }
}
