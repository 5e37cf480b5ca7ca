/*
 * Persists BitLocker management policies and reads back the drive, key protector, recovery key and
 * policy data that other BitLocker code needs, building many of the SelectQuery objects those
 * callers run. Writes go through the persistence layer as DataObjects. addBitlocker fills Policy
 * and BitLockerMgmtPolicy rows through setPolicyRow and getBitLockerPolicyRow, and drive removal
 * saves recovery key audit rows through auditRecoveryKey before deleting the drives. Reads either
 * return DataObjects or open a RelationalAPI connection and DataSet, which the same method closes
 * in a finally block. Dashboard counts share getAllBitLockerResourceQuery, getManagedSystemQuery,
 * getPrerequisitesQuery and setScopeCriteria, which add joins only for tables the query lacks. The
 * class keeps no instance state; only the static logger and class name are shared.
 */
package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.model.BLMKeyProtectorIdBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyDriveBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyKPTBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyResourceBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyViewBean;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import org.json.JSONException;
import org.json.JSONObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.Response;

/**
 * Saves and updates BitLocker policies, maps policy values to and from rows, and reads stored
 * policy data together with its selected drive types; also the persistence-side lookups and query
 * builders for BitLocker drives, key protectors, recovery keys and password details.
 */
public class BitLockerDataProvider implements IBitLockerDataProvider {

    /**
     * Class name passed as the first argument of every log message, so each line says where it
     * came from.
     */
    private static String sourceClass = BitLockerDataProvider.class.getName();
    /**
     * Shared by all methods. The logger name is fixed rather than derived from the class, so these
     * messages mix with any other code that logs under the same name.
     */
    private static Logger logger = Logger.getLogger("BLMLogger");

    /**
     * Creates a BitLocker policy, or updates an existing one when isModify is true, and returns
     * its POLICY_ID. The update path loads the Policy, BitLockerMgmtPolicy and PolicyToCustomerRel
     * rows of a non-deleted policy owned by customerId, checks the caller's rights, rewrites both
     * policy rows and persists them with one update. The create path builds new Policy,
     * BitLockerMgmtPolicy and PolicyToCustomerRel rows in one DataObject and persists them with
     * one add. The Properties passed in is changed: modifiedTime and isModify are written into it,
     * and policyId as well on create.
     */
    @Override
    public Long addBitlocker(Properties bitLockerPolicyBean, Boolean isModify,
            Long customerId, boolean isAdmin) throws DataAccessException, DCAPIException {
        String sourceMethod = "addBitlocker";
        Long policyId = 0L;
        Long resourceId = 0L;
        DataObject policyDO = null;
        Row policyRow;
        Criteria criteria = null;
        Row bitLockerPolicyRow;
        String baseTable = "Policy";
        try {
            logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
            policyDO = DataAccess.constructDataObject();
            long currentTime = System.currentTimeMillis();
            // These two entries are how setPolicyRow and getBitLockerPolicyRow learn the timestamp
            // and the mode. Properties is a Hashtable and rejects null values, so isModify must
            // not be null here; the unboxing in the following if needs that too.
            bitLockerPolicyBean.put("modifiedTime", currentTime);
            bitLockerPolicyBean.put("isModify", isModify);

            if (isModify) {
                logger.log(Level.FINEST, "{0} : {1} :: bitlocker policy data update", new Object[]{sourceClass, sourceMethod});
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTable));
                selectQuery.addJoin(new Join(baseTable, "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join(baseTable, "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                // Selecting every column of all three joined tables puts full rows for each table
                // into the DataObject. The update below needs them because it rewrites both the
                // Policy row and the BitLockerMgmtPolicy row.
                selectQuery.addSelectColumn(new Column(null, "*"));
                // The modify path reads the id under the key policyID, while the create path later
                // writes policyId; these are two separate entries in the Properties.
                criteria = new Criteria(new Column(baseTable, "POLICY_ID"), bitLockerPolicyBean.get("policyID"), QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column(baseTable, "IS_DELETED"), false, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                selectQuery.setCriteria(criteria);
                policyDO = SyMUtil.getPersistence().get(selectQuery);

                // An empty result covers an unknown id, a deleted policy and a policy of another
                // customer alike; all three reach the caller as the same not-available error.
                if (policyDO == null || policyDO.isEmpty()) {
                    logger.log(Level.WARNING, "{0} : {1} :: Provided policyID fetches no record", new Object[]{sourceClass, sourceMethod});
                    throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "Invalid PolicyID", new String[0]);
                }

                // The criteria fix one POLICY_ID, so this is the single Policy row that is checked
                // and then updated.
                policyRow = policyDO.getRow(baseTable);

                // Non-admin callers may change only an unpublished policy they created. Both
                // checks use equals on boxed values. STATUS must come back as an Integer to match
                // 2, and the bean's modifiedUserID must have the same boxed type as CREATED_BY;
                // otherwise the comparison is false.
                if (!isAdmin) {
                    // status 2: the policy is published
                    if (policyRow.get("STATUS").equals(2)) {
                        logger.log(Level.WARNING, "{0} : {1} :: PolicyID:  {2} You don't have access to the selected policy as it is published", new Object[]{sourceClass, sourceMethod, policyRow.get("POLICY_ID")});
                        throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "You don't have access to the selected policy", new String[0]);
                    }
                    else if (!policyRow.get("CREATED_BY").equals(bitLockerPolicyBean.get("modifiedUserID"))) {
                        logger.log(Level.WARNING, "{0} : {1} :: PolicyID:  {2} You don't have access to the selected policy", new Object[]{sourceClass, sourceMethod, policyRow.get("POLICY_ID")});
                        throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "You don't have access to the selected policy", new String[0]);
                    }
                }

                // Because the bean now says isModify is true, setPolicyRow raises POLICY_VERSION
                // by one instead of touching the creation fields.
                policyDO.updateRow(setPolicyRow(policyRow, bitLockerPolicyBean));
                bitLockerPolicyRow = policyDO.getRow("BitLockerMgmtPolicy");
                policyDO.updateRow(getBitLockerPolicyRow(bitLockerPolicyBean, bitLockerPolicyRow));
                // update returns the persisted DataObject, and the returned id is read from it
                // rather than from the bean.
                policyDO = SyMUtil.getPersistence().update(policyDO);
                policyId = (Long) policyDO.getFirstRow(baseTable).get("POLICY_ID");
                logger.log(Level.FINEST, "{0} : {1} :: bitlocker policy data update completed", new Object[]{sourceClass, sourceMethod});
            }
            else {
                logger.log(Level.FINEST, "{0} : {1} :: create bitlocker policy data", new Object[]{sourceClass, sourceMethod});
                // On create the fresh Policy row is filled first so its POLICY_ID value can be
                // copied into the bean. getBitLockerPolicyRow then sets that same value on the new
                // BitLockerMgmtPolicy row, so both rows carry one id before anything is persisted.
                policyRow = new Row(baseTable);
                policyDO.addRow(setPolicyRow(policyRow, bitLockerPolicyBean));
                bitLockerPolicyRow = new Row("BitLockerMgmtPolicy");
                bitLockerPolicyBean.put("policyId", policyRow.get("POLICY_ID"));
                policyDO.addRow(getBitLockerPolicyRow(bitLockerPolicyBean, bitLockerPolicyRow));
            }

            // Only a new policy gets a customer mapping; on modify, the inner join on
            // PolicyToCustomerRel already required one. The mapping takes POLICY_ID from the
            // BitLockerMgmtPolicy row, and the single add call persists all three new rows
            // together.
            if(!isModify) {
                Row policyToCustomerRelROW = new Row("PolicyToCustomerRel");
                policyToCustomerRelROW.set("CUSTOMER_ID", customerId);
                policyToCustomerRelROW.set("POLICY_ID", bitLockerPolicyRow.get("POLICY_ID"));
                policyDO.addRow(policyToCustomerRelROW);
                policyDO = SyMUtil.getPersistence().add(policyDO);
            }

            logger.log(Level.FINEST, "{0} : {1} :: policy to customer relation mapping", new Object[]{sourceClass, sourceMethod});
            // Modify returns the id read after update; create reads POLICY_ID from the DataObject
            // that add returned.
            return (isModify) ? policyId : (Long) policyDO.getRow(baseTable).get("POLICY_ID");
        } catch (DataAccessException e) {
            // Only DataAccessException is logged here. The DCAPIException thrown for a missing or
            // forbidden policy passes straight to the caller without a log line from this catch.
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
    }

    /**
     * Copies name, description, type, time, user, status and platform from the bean onto a Policy
     * row and returns the same row; a missing key sets its column to null. When isModify is false
     * it also stamps CREATED_TIME with the modified time and CREATED_BY with createdUserID. When
     * isModify is true it raises POLICY_VERSION instead. When isModify is absent it does neither.
     */
    private Row setPolicyRow(Row policyRow, Properties properties) {
        String sourceMethod = "setPolicyRow";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            policyRow.set("POLICY_NAME", properties.get("policyName"));
            policyRow.set("DESCRIPTION", properties.get("description"));
            policyRow.set("POLICY_TYPE", properties.get("policyType"));
            policyRow.set("MODIFIED_TIME", properties.get("modifiedTime"));
            policyRow.set("MODIFIED_BY", properties.get("modifiedUserID"));
            policyRow.set("STATUS", properties.get("actionType"));
            policyRow.set("PLATFORM_ID", properties.get("platformID"));
            if (properties.get("isModify") != null) {
                if (!(Boolean) properties.get("isModify")) {
                    policyRow.set("CREATED_TIME", properties.get("modifiedTime"));
                    policyRow.set("CREATED_BY", properties.get("createdUserID"));
                }
                else {
                    // The current version is read through its string form and increased by one, so
                    // 3 becomes 4. A null version becomes the text null, which Long.parseLong
                    // rejects with a NumberFormatException that the catch logs and rethrows.
                    policyRow.set("POLICY_VERSION", 1 + Long.parseLong(policyRow.get("POLICY_VERSION") + ""));
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
        return policyRow;
    }

    /**
     * Fills a BitLockerMgmtPolicy row from the bean and returns the same row. POLICY_ID is set
     * only when creating and a policyId is present, so on modify the row keeps the id it was
     * loaded with. Every other column takes the bean value under its own key, or null when that
     * key is missing.
     */
    private Row getBitLockerPolicyRow(Properties bitLockerPolicyBean, Row bitLockerPolicyRow) {
        String sourceMethod = "getBitLockerPolicyRow";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            if (bitLockerPolicyBean.get("isModify") != null) {
                if (!(Boolean) bitLockerPolicyBean.get("isModify")) {
                    if(bitLockerPolicyBean.get("policyId") != null) {
                        bitLockerPolicyRow.set("POLICY_ID", bitLockerPolicyBean.get("policyId"));
                    }
                }
            }

            // Bean keys and column names differ, for example withTPMkptID feeds KPT_WITH_TPM.
            // getBitlockerPolicy reads the row back into the same keys, so a key renamed here must
            // be renamed there as well.
            bitLockerPolicyRow.set("ACTION", bitLockerPolicyBean.get("action"));
            bitLockerPolicyRow.set("DRIVE_TYPE", bitLockerPolicyBean.get("driveTypeID"));
            bitLockerPolicyRow.set("ENCRYPTION_LEVEL", bitLockerPolicyBean.get("encryptionLevel"));
            bitLockerPolicyRow.set("DOMAIN_CONTROLLER_SYNC", bitLockerPolicyBean.get("isDomainControllerSyncEnabled"));
            bitLockerPolicyRow.set("TPM_WITH_PIN", bitLockerPolicyBean.get("isTPMWithPinEnabled"));
            bitLockerPolicyRow.set("MACHINES_WITHOUT_TPM", bitLockerPolicyBean.get("isMachineWithoutTPMEnabled"));
            bitLockerPolicyRow.set("PASSWORD_GRACE_PERIOD", bitLockerPolicyBean.get("passwordGracePeriod"));
            bitLockerPolicyRow.set("REC_KEY_EXPIRY_PERIOD", bitLockerPolicyBean.get("recoveryKeyExpiryPeriod"));
            bitLockerPolicyRow.set("IS_ROTATE_REC_KEY_ENABLED", bitLockerPolicyBean.get("isRotationPeriodEnabled"));
            bitLockerPolicyRow.set("KPT_WITH_TPM", bitLockerPolicyBean.get("withTPMkptID"));
            bitLockerPolicyRow.set("KPT_WITHOUT_TPM", bitLockerPolicyBean.get("withoutTPMkptID"));
            bitLockerPolicyRow.set("ENCRYPT_ID_WIN10_AND_ABOVE", bitLockerPolicyBean.get("encryptWin10AndAboveId"));
            bitLockerPolicyRow.set("ENCRYPT_ID_WIN8_1_AND_BELOW", bitLockerPolicyBean.get("encryptWin8_1AndBelowId"));
            bitLockerPolicyRow.set("CONTROL_PANEL_RESTRICTION", bitLockerPolicyBean.get("controlPanelRestricted"));
            bitLockerPolicyRow.set("PASSWORD_ENFORCEMENT", bitLockerPolicyBean.get("enablePasswordEnforced"));
            return bitLockerPolicyRow;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Unable to fetch BitLockerPolicyRow : ").toString(), e);
            throw e;
        }
    }

    /**
     * Updates only the name and description of the Policy row with the bean's policyID and returns
     * that id, or 0 when no row has it. The lookup filters on POLICY_ID alone, with no customer,
     * type or deleted check. A blank or missing policyName leaves the name unchanged, but
     * description is always overwritten, with null when the bean has none.
     */
    @Override
    public Long updateBitLockerPolicySummary(Properties bitLockerPolicyBean) throws DataAccessException {
        String sourceMethod = "updateDevicePolicySummary";
        Long policyID = 0L;

        try {
            logger.info(new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("invoked").toString());
            // Only Policy rows are fetched, so the BitLockerMgmtPolicy settings of the policy are
            // left as they are.
            DataObject policyDO = SyMUtil.getPersistence().get("Policy", new Criteria(Column.getColumn("Policy", "POLICY_ID"), bitLockerPolicyBean.get("policyID"), QueryConstants.EQUAL));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getFirstRow("Policy");
                if (bitLockerPolicyBean.get("policyName") != null && !bitLockerPolicyBean.get("policyName").toString().trim().isEmpty()) {
                    policyRow.set("POLICY_NAME", bitLockerPolicyBean.get("policyName"));
                }
                policyRow.set("DESCRIPTION", bitLockerPolicyBean.get("description"));
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
                // The bean's policyID must be a Long for this cast; the same value was the lookup
                // key above.
                policyID = (Long) bitLockerPolicyBean.get("policyID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Exception : ", e);
            throw e;
        }
        return policyID;
    }

    /**
     * Returns the joined Policy and BitLockerMgmtPolicy rows of the customer's BitLocker policies,
     * limited to policyIDs when the list is not empty. Any exception, including one from a null
     * list, is logged and gives null instead of being thrown.
     */
    @Override
    public DataObject getBitLockerPolicyDataFromDB(List<Long> policyIDs, Long customerID) {
        String sourceMethod = "getBitLockerPolicyDataFromDB";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            // Only policies whose POLICY_TYPE is the text BitLocker match; the customer condition
            // is added after the optional id filter.
            Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            // An empty list adds no id filter at all, so it widens the result to every BitLocker
            // policy of the customer instead of narrowing it to nothing.
            if (policyIDs.size() > 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyIDs.toArray(), QueryConstants.IN));
            }
            criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // All Policy columns are selected, but only the listed BitLockerMgmtPolicy columns, so
            // its rows carry just these fields; getBitlockerPolicy reads exactly these names.
            selectQuery.addSelectColumn(Column.getColumn("Policy", "*"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "BITLOCKER_POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "ACTION"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "DRIVE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "ENCRYPTION_LEVEL"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "DOMAIN_CONTROLLER_SYNC"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "TPM_WITH_PIN"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "MACHINES_WITHOUT_TPM"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "REC_KEY_EXPIRY_PERIOD"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "IS_ROTATE_REC_KEY_ENABLED"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "KPT_WITH_TPM"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "KPT_WITHOUT_TPM"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "ENCRYPT_ID_WIN10_AND_ABOVE"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "ENCRYPT_ID_WIN8_1_AND_BELOW"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "CONTROL_PANEL_RESTRICTION"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerMgmtPolicy", "PASSWORD_ENFORCEMENT"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
        }
        return dataObject;
    }

    /**
     * Reads one policy of the customer into a Properties bean, using the keys that addBitlocker
     * consumes plus creator and modifier names and a selectedDriveType list. It never returns
     * null: when the policy is not found or the lookup fails, an empty Properties comes back.
     */
    @Override
    public Properties getBitlockerPolicy(Long policyID, Long customerID) {
        String sourceMethod = "getBitlockerPolicy";
        logger.log(Level.INFO, "{0} : {1} :: invokedfor policyID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
        Properties bitLockerPolicyBean = null;
        List<Integer> selectedDriveType = new ArrayList<>();
        try {
            List<Long> policyIDs = new ArrayList<>();
            policyIDs.add(policyID);
            DataObject policyDO = getBitLockerPolicyDataFromDB(policyIDs, customerID);
            SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // A null DataObject from a failed lookup throws here; the catch logs it and the
            // empty-Properties fallback below takes over.
            if (!policyDO.isEmpty()) {
                HashMap<Integer, String> bitLockerDrives = this.getBitlockerDrives();
                // Properties is a Hashtable and rejects null values, so a null column such as
                // DESCRIPTION throws at its put. The catch logs it, and the bean is returned
                // holding only the entries put before that point.
                bitLockerPolicyBean = new Properties();
                Row policyRow = policyDO.getFirstRow("Policy");
                // These two entries are fixed values, not read from the database.
                bitLockerPolicyBean.put("autorunEnabled", 0);
                bitLockerPolicyBean.put("isMultiConfigurationEnabled", Boolean.FALSE); //No I18N
                bitLockerPolicyBean.put("description", policyRow.get("DESCRIPTION"));
                bitLockerPolicyBean.put("policyID", policyRow.get("POLICY_ID"));
                bitLockerPolicyBean.put("policyName", policyRow.get("POLICY_NAME"));
                bitLockerPolicyBean.put("createdTime", policyRow.get("CREATED_TIME"));
                bitLockerPolicyBean.put("modifiedTime", policyRow.get("MODIFIED_TIME"));
                bitLockerPolicyBean.put("policyType", policyRow.get("POLICY_TYPE"));
                bitLockerPolicyBean.put("createdUserID", policyRow.get("CREATED_BY"));
                bitLockerPolicyBean.put("modifiedUserID", policyRow.get("MODIFIED_BY"));
                bitLockerPolicyBean.put("platformID", policyRow.get("PLATFORM_ID"));
                // CREATED_BY and MODIFIED_BY must come back as Long for these casts; each id is
                // turned into a user name by a separate lookup.
                bitLockerPolicyBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("CREATED_BY")));
                bitLockerPolicyBean.put("modifiedUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("MODIFIED_BY")));
                bitLockerPolicyBean.put("actionType", policyRow.get("STATUS"));
                // The same variable now holds the BitLockerMgmtPolicy row; with a single policy id
                // there is one such row.
                policyRow = policyDO.getFirstRow("BitLockerMgmtPolicy");
                bitLockerPolicyBean.put("bitLockerPolicyID", policyRow.get("BITLOCKER_POLICY_ID"));
                bitLockerPolicyBean.put("action", policyRow.get("ACTION"));
                // DRIVE_TYPE is kept as an Integer because the loop below uses it as a bit mask; a
                // null value fails on unboxing inside that loop.
                Integer driveType = (Integer) policyRow.get("DRIVE_TYPE");
                bitLockerPolicyBean.put("driveTypeID", driveType);
                bitLockerPolicyBean.put("encryptionLevel", policyRow.get("ENCRYPTION_LEVEL"));
                bitLockerPolicyBean.put("isDomainControllerSyncEnabled", policyRow.get("DOMAIN_CONTROLLER_SYNC"));
                bitLockerPolicyBean.put("isTPMWithPinEnabled", policyRow.get("TPM_WITH_PIN"));
                bitLockerPolicyBean.put("isMachineWithoutTPMEnabled", policyRow.get("MACHINES_WITHOUT_TPM"));
                bitLockerPolicyBean.put("passwordGracePeriod", policyRow.get("PASSWORD_GRACE_PERIOD"));
                bitLockerPolicyBean.put("recoveryKeyExpiryPeriod", policyRow.get("REC_KEY_EXPIRY_PERIOD"));
                bitLockerPolicyBean.put("isRotationPeriodEnabled", policyRow.get("IS_ROTATE_REC_KEY_ENABLED"));
                bitLockerPolicyBean.put("withTPMkptID", policyRow.get("KPT_WITH_TPM"));
                bitLockerPolicyBean.put("withoutTPMkptID", policyRow.get("KPT_WITHOUT_TPM"));
                bitLockerPolicyBean.put("encryptWin10AndAboveId", policyRow.get("ENCRYPT_ID_WIN10_AND_ABOVE"));
                bitLockerPolicyBean.put("encryptWin8_1AndBelowId", policyRow.get("ENCRYPT_ID_WIN8_1_AND_BELOW"));
                bitLockerPolicyBean.put("controlPanelRestricted", policyRow.get("CONTROL_PANEL_RESTRICTION"));
                bitLockerPolicyBean.put("enablePasswordEnforced", policyRow.get("PASSWORD_ENFORCEMENT"));
                // drive type is a bit mask; collect every known drive whose bits are all set
                for (Integer key : bitLockerDrives.keySet()) {
                    // Example: with DRIVE_TYPE 5, binary 101, a key of 4 is kept because 4 & 5 is
                    // 4, and a key of 2 is dropped because 2 & 5 is 0. A key of 0 would always
                    // match. The list follows HashMap key order, not numeric order.
                    if ((key & driveType) == key) {
                        selectedDriveType.add(key);
                    }
                }
                bitLockerPolicyBean.put("selectedDriveType", selectedDriveType);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
        }
        if (bitLockerPolicyBean == null) {
            bitLockerPolicyBean = new Properties();
        }
        return bitLockerPolicyBean;
    }

    /*
     * Database lookups and updates for BitLocker drives, key protectors, recovery
     * keys and passwords.
     */
    /**
    * Method to get policy deploydata 
    * @param collectionID
    * @param policyType
    * @return  PolicyDeployData
    */
    @Override
    public DataObject getPolicyDeployData(Long collectionID, String policyType) {
        // Returns the policies of the given type linked to one collection through its config data.
        // It returns null for a collection id below 1 and null on any error.
        String sourceMethod = "getPolicyDeployData";
        String baseTable = "Policy";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject policyDO = null;
        try {
            // A null collectionID fails on unboxing here, inside the try, so it is logged and null
            // is returned just as for ids below 1.
            if (collectionID < 1) {
                return null;
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            // An inner join is used for every table, so only collections that have config data, a
            // policy mapping and a policy row of the given type are returned.
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", baseTable, new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // Only these three columns are selected. A collection linked to several matching
            // policies yields one Policy row per policy.
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_ID"));
            selectQuery.addSelectColumn(new Column("Policy", "POLICY_META_FILE"));
            selectQuery.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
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
        // Returns deployment rows for the BitLocker policies reached from one custom group. The
        // chain runs from group to filter, collection, config data, policy and
        // BitLockerMgmtPolicy, and adds the collection's retry and user mapping rows plus the
        // group's resource name and category. It returns null for a group id below 1, and null on
        // any error, including a null groupID.
        String sourceMethod = "getBLMPolicyDeployData";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject policyDO = null;
        try {
            if (groupID < 1) {
                return null;
            }
            // Every join is inner. A collection missing a CollectionRetry or
            // DCUsersCollectionMapping row, or a policy without a BitLockerMgmtPolicy row,
            // therefore drops out of the result.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("FilterToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Collection", "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Collection", "DCUsersCollectionMapping", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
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
        // Maps each BitLocker drive of a resource from DEVICE_ID to BLD_ID through a raw query on
        // its own connection. DEVICE_ID is turned into a string by concatenation, so a null id
        // becomes the key null, and a repeated DEVICE_ID keeps the last BLD_ID read. Failures are
        // logged and rethrown.
        String sourceMethod = "getResourceDriveDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        HashMap<String, Long> driveHash = new HashMap<>();
        DataSet ds = null;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            con = relAPI.getConnection();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            sq.setCriteria(new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            sq.addSelectColumn(Column.getColumn("BitLockerDrive", "BLD_ID"));
            sq.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            ds = relAPI.executeQuery(sq, con);
            while(ds.next()){
                driveHash.put(ds.getValue("DEVICE_ID")+"", ((java.lang.Long)ds.getValue("BLD_ID")));
            }
            // The set is closed here on success. The finally block closes it again only if it is
            // still open, and it always closes the connection.
            ds.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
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
        // Single-device form: wraps the id in a one-element list and uses the list version.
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
        // Records the recovery keys of the given drives in an audit DataObject and persists it,
        // then deletes those BitLockerDrive rows of the resource. The audit is saved first, so the
        // key data is written while the drive rows still exist. If auditRecoveryKey returns an
        // empty map or no dataObject, nothing is deleted. Errors are logged and rethrown.
        String sourceMethod = "deleteResourceDriveDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        HashMap auditResult = null;
        try {
            auditResult = (HashMap)auditRecoveryKey(resourceId,deviceIDs);
            if (auditResult != null && !auditResult.isEmpty()) {
                dataObject = (DataObject) auditResult.get("dataObject");
                if (dataObject != null) {
                    // The audit DataObject built by the handler is written first; the delete below
                    // runs only after this call returns.
                    SyMUtil.getPersistence().update(dataObject);
                    Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                    // IN matches DEVICE_ID against every entry of the list, and the
                    // RESOURCE_ID condition limits the delete to drives of this resource.
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "DEVICE_ID"), deviceIDs.toArray(), QueryConstants.IN));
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
        // Collects the audit rows for the recovery keys of each listed drive into one shared
        // DataObject. It returns a map with that DataObject under dataObject, the recovery key ids
        // under list and the BLD2KPT ids under bld2kptIds. For each device it finds the drive id
        // and the drive's recovery protector mapping, runs the recovery detail query, and hands
        // the rows to BitLockerHandler.
        String sourceMethod= "auditRecoveryKey";
        logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
        long bldId = 0L;
        long bld2kptId = 0L;
        DataObject recoveryKeyAuditDO = DataAccess.constructDataObject();
        List recoveryKeyIds = new ArrayList();
        Set bld2kptIds = new HashSet();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Map auditResult = new HashMap();
        String driveLetter="";
        Connection conn = null;
        DataSet ds =null;
        // The device-to-drive lookup runs before the try. A failure in it propagates without this
        // method's log line, and at that point no connection has been opened yet.
        HashMap<String,Long> deviceBldIds = getBldID(resourceId,deviceIDs);
        try{
            BitLockerHandler bitLockerHandler = new BitLockerHandler();
            conn = relApi.getConnection();
            
            for(Object deviceID : deviceIDs){
                // Each listed device must belong to the resource. A device with no BitLockerDrive
                // row gives null from the map, the unboxing throws, and the catch logs and
                // rethrows it. The map keys are DEVICE_ID strings, so the list must hold strings
                // for the lookup to match.
                bldId = deviceBldIds.get(deviceID);
                // A drive with no recovery protector mapping gives 0, and that 0 is passed on to
                // the query as the BLD2KPT_ID to match.
                bld2kptId = getBitLockerDriveKeyProtectorID(bldId, BitLockerDataConstants.RECOVERY_KPT_ID);
                SelectQuery selectQuery = getRecoveryDetailsWithVolumeId(bldId, bld2kptId);
                // The previous pass's DataSet is closed before it is replaced; the last one is
                // closed in the finally block, while all passes share the single connection.
                if (ds != null) {
                    ds.close();
                }
                ds = relApi.executeQuery(selectQuery, conn);
                // The same recoveryKeyAuditDO is passed on every pass, so audit rows for all
                // drives accumulate in it; the ids returned by each pass are merged into the
                // collections below.
                auditResult = bitLockerHandler.auditRecoveryAuditDataNew(ds, resourceId,recoveryKeyAuditDO);
                // The handler's map must hold a List under list and a Set under bld2kptIds; a
                // missing entry makes addAll throw.
                recoveryKeyIds.addAll((List)auditResult.get("list"));
                bld2kptIds.addAll((Set)auditResult.get("bld2kptIds"));
            }
            // auditResult now holds whatever the last auditRecoveryAuditDataNew call returned, so its
            // own entries stay alongside these three; with an empty deviceIDs list it is still the
            // fresh empty map and gets only these three entries.
            auditResult.put("dataObject", recoveryKeyAuditDO);
            auditResult.put("list", recoveryKeyIds);
            auditResult.put("bld2kptIds", bld2kptIds);            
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
        return auditResult;
    }
    
    
	/**
	 * Returns the BitLockerStatus rows for the given drive ids together with their available key
	 * protector and auto unlock rows. Failures are logged and rethrown.
	 */
	@Override
    public DataObject getBLStatusForDrive(Set<Long> bldID) throws DataAccessException{
        String sourceMethod = "getBLStatusForDrive";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
            // IN matches any id in the set; the key protector and auto unlock tables use
            // a left join, so a status row is returned even without rows in those tables.
            selectQuery.setCriteria(new Criteria(Column.getColumn("BitLockerStatus", "BLD_ID"), bldID.toArray(), QueryConstants.IN));
            selectQuery.addJoin(new Join("BitLockerStatus", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerStatus", "BLMAutoUnlock", new String[]{"BS_ID"}, new String[]{"BS_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
        return dataObject;
    }
	
	/**
	 * Removes every BLMAvailableKeyProtector row of one drive. Only a criteria is passed, so the
	 * rows removed are those of the table its column names.
	 */
	@Override
    public void deleteExistingDriveKeyProtectorOptions(Long bldID) throws DataAccessException{
        String sourceMethod = "deleteExistingDriveKeyProtectorOptions";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), bldID, QueryConstants.EQUAL));
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
    }

	/**
	 * Returns the BLD2KPT_ID of the mapping between one drive and one protector type, or 0 when
	 * none exists. With several matches, the first row's id is returned. auditRecoveryKey passes a
	 * 0 on unchanged.
	 */
	@Override
    public Long getBitLockerDriveKeyProtectorID(Long bldId, Integer kptId) throws DataAccessException{
        String sourceMethod = "getBitLockerDriveKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Long bldKPTId = 0L;
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID"), bldId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), kptId, QueryConstants.EQUAL));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("BitLockerDriveToProtectorType", criteria);
            if (!dataObject.isEmpty()) {
                bldKPTId = (Long) dataObject.getFirstValue("BitLockerDriveToProtectorType", "BLD2KPT_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
        return bldKPTId;
    }
	
	/**
	 * Collects the BLD2KPT_ID of every mapping of the given protector type across all drives of a
	 * resource, as a raw list. The list is empty when none match, and failures are logged and
	 * rethrown.
	 */
	@Override
    public List getAllBitLockerDriveKeyProtectorIDs(Long resourceId, Integer kptId) throws DataAccessException{
        String sourceMethod = "getAllBitLockerDriveKeyProtectorIDs";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        List bldKPTIdsList = new ArrayList();
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // The KPT_ID condition is on the joined table, so this relies on the inner join to keep only
        // drives that have that protector type.
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), kptId, QueryConstants.EQUAL));
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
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

	/**
	 * Removes the BLMPasswordDetail rows tied to one drive-to-protector mapping.
	 */
	@Override
    public void deleteDrivePasswordDetails(Long bldKPTId) throws DataAccessException{
        String sourceMethod = "deleteDrivePasswordDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("BLMPasswordDetail", "BLD2KPT_ID"), bldKPTId, QueryConstants.EQUAL));
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            throw e;
        }
    }

	/**
	 * Single-id form of the list delete below.
	 */
	@Override
    public void deleteBitLockerDriveKeyProtectorID(Long bld2KptId) throws DataAccessException{
        List bld2KptIds = new ArrayList();
        bld2KptIds.add(bld2KptId);
        deleteBitLockerDriveKeyProtectorID(bld2KptIds);
    }
    
	@Override
	public void deleteBitLockerDriveKeyProtectorID(List bld2KptIds) throws DataAccessException{
	    String sourceMethod = "deleteBitLockerDriveKeyProtectorID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		// IN deletes rows whose BLD2KPT_ID is in the list.
		Criteria criteria = new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"), bld2KptIds.toArray(), QueryConstants.IN);
		try{
			SyMUtil.getPersistence().delete(criteria);
		}catch(DataAccessException e){
			logger.log(Level.SEVERE,sourceClass + " : " + sourceMethod + ":: " + "Exception : ",e);
			throw e;
		}
	}
	
	/**
	 * Returns true when a BLMRecoveryKeyDetail row with this KEY_PROTECTOR_ID exists and the first
	 * such row has a RECOVERY_KEY_ID above 0, and false when none exists. Example: a matching row
	 * with id 17 gives true; one with id 0 gives false.
	 */
	@Override
	public Boolean validateRecoveryID(String recoveryID) throws DataAccessException{
		String sourceMethod = "validateRecoveryID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		boolean result = false;
		try {
			DataObject dataObject = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail", new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), recoveryID, QueryConstants.EQUAL));
			if (dataObject != null && !dataObject.isEmpty()) {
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

    /**
     * Checks a recovery key report given as a JSON string, and stores it when no matching record
     * exists. A stored row matching protector id, decrypted password, resource, device and the
     * recovery protector type gives true at once. With no match, addRecoveryDetail inserts the
     * data, and true is returned only if the password decrypts to a non-blank key that passes
     * BitLockerBeanUtil.validateRecoveryKey and equals the saved row's RECOVERY_KEY.
     */
    @Override
    public Boolean validateRecoveryData(String recoveryData, Long customerID) throws Exception {
        String sourceMethod = "validateRecoveryData";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Boolean isValid = false;

        try {
            // The request must carry key_protector_id, recovery_password, resource_id and
            // device_id; recovery_password arrives encrypted.
            JSONObject reqJSON = SyMUtil.convertStringToJSONObject(recoveryData);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));

            // A key row is found through its drive; the status row is joined with type 1, so a
            // drive that has no status row yet still shows its stored key.
            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[] {"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));

            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), reqJSON.get("key_protector_id"), QueryConstants.EQUAL);
            // The stored key is in clear form, so the encrypted request field is compared decrypted.
            Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY"), ApiFactoryProvider.getCryptoAPI().decrypt((String) reqJSON.get("recovery_password"), 9), QueryConstants.EQUAL);
            Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), reqJSON.get("resource_id"), QueryConstants.EQUAL);
            Criteria cDeviceId =  new Criteria(Column.getColumn("BitLockerDrive","DEVICE_ID"), reqJSON.get("device_id"), QueryConstants.EQUAL);
            Criteria cKptType =  new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.EQUAL);
            // All five conditions must hold. A stored key for the same protector with a different
            // password, resource or device therefore counts as no match and leads to the insert
            // path below.
            Criteria cCriteria = cKptId.and(cKey).and(cResId).and(cDeviceId).and(cKptType);

            selectQuery.setCriteria(cCriteria);
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"));

            DataObject recoveryMetaData = SyMUtil.getPersistence().get(selectQuery);
            // A match whose RECOVERY_KEY_ID is 0 or less returns false without trying the insert.
            if ((recoveryMetaData != null) && !recoveryMetaData.isEmpty()) {
                if ((Long)recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID") > 0) {
                    isValid = true;
                    logger.info(sourceClass + " : " + sourceMethod+ ":: "+"available "+reqJSON.get("resource_id"));
                    logger.log(Level.FINEST, "{0} : {1} :: Key details available {2}", new Object[]{sourceClass, sourceMethod, recoveryMetaData.getFirstValue("BLMRecoveryKeyDetail","RECOVERY_KEY_ID")});
                }
            } else {
                logger.log(Level.FINEST, "{0} : {1} :: Key details Not available. Insertion needed", new Object[]{sourceClass, sourceMethod});
                // addRecoveryDetail persists before the checks below run; their outcome decides
                // only the return value.
                recoveryMetaData = addRecoveryDetail(reqJSON, customerID);
                if ((recoveryMetaData != null) && !recoveryMetaData.isEmpty()) {
                    String recoveryKey = (String)reqJSON.get("recovery_password");
                    // The password is decrypted again with the same second argument as in the
                    // query above, giving the clear key that is compared with the saved row.
                    recoveryKey = ApiFactoryProvider.getCryptoAPI().decrypt(recoveryKey, 9);
                    if (!recoveryKey.trim().isEmpty() && BitLockerBeanUtil.validateRecoveryKey(recoveryKey)) {
                        // Only the first BLMRecoveryKeyDetail row of the returned DataObject is
                        // checked, both for a positive id and for a key equal to the decrypted
                        // one.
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
     * Builds recovery key rows for the request and persists them. resource_id is read as a string
     * and parsed, and the resource's DEVICE_ID-to-BLD_ID map is passed to BitLockerHandler. A
     * non-empty result is written with update, and the DataObject update returns becomes the
     * result; an empty or null result from the handler is returned as it is. Each caught type only
     * changes the log text before the rethrow.
     */
    private DataObject addRecoveryDetail(JSONObject reqJSON, Long customerId) throws Exception {
        String sourceMethod = "addRecoveryDetail";
        logger.log(Level.INFO, "{0} :: invoked", new Object[]{sourceMethod});
        // An empty DataObject is handed to the handler, which returns the one to persist.
        DataObject keyDetailData = DataAccess.constructDataObject();
        HashMap<String, Long> deviceData = null;
        try {
            long resourceId = Long.parseLong(reqJSON.getString("resource_id"));
            deviceData = getResourceDriveID(resourceId);
            keyDetailData = new BitLockerHandler().constructRecoveryKeyDO(keyDetailData, reqJSON, deviceData, resourceId, customerId);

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

    /**
     * One-device form: wraps the id in a single-element list.
     */
    private HashMap<String, Long> getBldID(Long resourceId, Object deviceId) throws DataAccessException {
        // the raw List cast makes this call the list overload instead of itself
        return getBldID(resourceId, (List) Arrays.asList(deviceId));
    }
    /**
     * Returns DEVICE_ID to BLD_ID for those listed devices that are drives of the resource.
     * Unknown devices get no entry, and a repeated device keeps the last row. DEVICE_ID is cast to
     * String, so the keys are strings whatever element type the list declares.
     */
    private HashMap<String, Long> getBldID(Long resourceId, List<Long> deviceId) throws DataAccessException {
        String sourceMethod = "getBldID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        HashMap<String, Long> deviceBLDID = new HashMap<>();
        try {
            Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // IN matches DEVICE_ID against any value in the array.
            Criteria cDeviceId =  new Criteria(Column.getColumn("BitLockerDrive","DEVICE_ID"), deviceId.toArray(), QueryConstants.IN);
            Criteria cCriteria = cResId.and(cDeviceId);
            DataObject deviceData = SyMUtil.getPersistence().get("BitLockerDrive", cCriteria);
            if (!deviceData.isEmpty()) {
                Iterator<Row> bldRows = deviceData.getRows("BitLockerDrive");
                while (bldRows.hasNext()) {
                    Row bldRow = bldRows.next();
                    deviceBLDID.put((String) bldRow.get("DEVICE_ID"), (Long) bldRow.get("BLD_ID"));
                }
            }

        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return deviceBLDID;
    }

    /**
     * Builds, without running it, the query for one drive's recovery keys under one protector
     * mapping. It selects drive letter, device id, instance path, customer, every
     * BLMRecoveryKeyDetail column and the volume id. The inner joins require the mapping and a
     * recovery key row, while the left-joined status leaves PERSISTENT_VOLUME_ID null when the
     * drive has no status row. auditRecoveryKey runs it once per device.
     */
    @Override
    public SelectQuery getRecoveryDetailsWithVolumeId(Long bldId, Long bld2KptID) {
        SelectQuery selectQuery = null;
        String sourceMethod = "getRecoveryDetailsWithVolumeId";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));

            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(new Column("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "*"));

            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"), bld2KptID, QueryConstants.EQUAL);
            Criteria cBldId = new Criteria(Column.getColumn("BitLockerDrive","BLD_ID"), bldId, QueryConstants.EQUAL);
            Criteria cCriteria = cKptId.and(cBldId);

            selectQuery.setCriteria(cCriteria);
        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return selectQuery;
    }

    /**
     * Returns the BLMRecoveryKeyDetail rows matching both a protector mapping and a key protector
     * id; the DataObject is empty when none match.
     */
    @Override
    public DataObject getRecoveryDetails(Long bld2KptID, String kptId) throws DataAccessException {
        DataObject recoveryDetails = null;
        String sourceMethod = "getRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try{
            Criteria cKptId = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"), bld2KptID, QueryConstants.EQUAL);
            Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), kptId, QueryConstants.EQUAL);
            Criteria cCriteria = cKptId.and(cKey);
            recoveryDetails = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail",cCriteria);
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return recoveryDetails;
    }

    /**
     * Builds, without running it, the query for a resource's recovery key rows with the given key
     * protector id. The rows are joined through the mapping to the drive and, by a left join, to
     * its status. Unlike the other builders, it has no try block and logs nothing.
     */
    @Override
    public SelectQuery getRecoveryDetail(Long resourceId, String kptId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));
        selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[] {"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] {"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));

        Criteria cResId = new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        Criteria cKey = new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"), kptId, QueryConstants.EQUAL);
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
    /**
     * Builds, without running it, a query for the resource's recovery key rows under the recovery
     * protector type whose KEY_PROTECTOR_ID is not among kptIds. Each key id missing from the list
     * comes back with its drive, customer, volume id and mapping id.
     */
    @Override
    public SelectQuery getUnusedRecoveryDetails(List<String> kptIds, Long resourceId) throws Exception {
        SelectQuery selectQuery = null;
        String sourceMethod = "getUnusedRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));

            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));

            Criteria notUsedKptIds = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), kptIds.toArray(), QueryConstants.NOT_IN);
            notUsedKptIds = notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            notUsedKptIds = notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.EQUAL));
            selectQuery.setCriteria(notUsedKptIds);
            // top-level select columns
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "*"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"));

        }
        catch (Exception e){
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return selectQuery;
    }

    /**
     * Same shape for password rows: the BLMPasswordDetail entries of the resource under the
     * passphrase protector type whose KEY_PROTECTOR_ID is not in kptIds. Only the
     * BitLockerDriveToProtectorType columns are selected, so callers get the mapping rows, not the
     * password rows.
     */
    @Override
    public SelectQuery getUnusedPassPraseDetails(List<String> kptIds, Long resourceId) throws Exception {
        SelectQuery selectQuery = null;
        String sourceMethod = "getUnusedRecoveryDetails";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("BLMPasswordDetail"));

            selectQuery.addJoin(new Join("BLMPasswordDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));

            Criteria notUsedKptIds = new Criteria(new Column("BLMPasswordDetail", "KEY_PROTECTOR_ID"), kptIds.toArray(), QueryConstants.NOT_IN);
            notUsedKptIds =notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"),resourceId,QueryConstants.EQUAL));
            notUsedKptIds =notUsedKptIds.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"),BitLockerDataConstants.PASSPHRASE_KPT_ID,QueryConstants.EQUAL));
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

    /**
     * Maps each BitLockerDriveType constant's id to its name; getBitlockerPolicy uses these ids as
     * bits of a policy's DRIVE_TYPE. If two constants shared an id, the later name would remain.
     */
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

    /**
     * Returns the decrypted RECOVERY_KEY of the row with this RECOVERY_KEY_ID, or null when there
     * is none; if several rows matched, the last one read would win. decrypt is called here with
     * second argument 8, while validateRecoveryData uses 9 for its request fields.
     */
    @Override
    public String getRecovery(Long recoveryKeyId) throws DataAccessException {
        DataObject recoveryKeyDO = null;
        String sourceMethod = "getBitlockerDrives";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        String recKey = null;
        try {
            recoveryKeyDO = SyMUtil.getPersistence().get("BLMRecoveryKeyDetail",
                    new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"),recoveryKeyId,QueryConstants.EQUAL));
            if (!recoveryKeyDO.isEmpty()) {
                Iterator<Row> rKeyDetailData = recoveryKeyDO.getRows("BLMRecoveryKeyDetail");
                while (rKeyDetailData.hasNext()) {
                    Row recoveryKeyDetail = rKeyDetailData.next();
                    recKey = (String) recoveryKeyDetail.get("RECOVERY_KEY");
                    recKey = ApiFactoryProvider.getCryptoAPI().decrypt(recKey, 8);
                }
            }
        } catch(DataAccessException e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod+ ":: "+"Data Exception : ", e);
            throw e;
        }
        return recKey;
    }

	/**
	 * Builds, without running it, a detail query for one resource. It covers the resource and its
	 * managed computer, agent contact, BitLocker detail rows, drives with status, protector
	 * mappings, recovery keys, TPM data, published BitLocker policies and agent add-on rows,
	 * sorted by drive letter. The ManagedComputer and SecurityManagedResource joins are inner, so
	 * a resource lacking either gives no rows; everything else is left-joined and may be null.
	 * Errors are logged and give null, or the query as far as it was built.
	 */
	@Override
	public SelectQuery getBitLockerSummary(Long resourceId)
	{
		String sourceMethod = "getBitLockerSummary";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		SelectQuery sQuery = null;

		try
		{
			// A null resourceId fails on unboxing here, inside the try, so the catch logs it and the
			// method returns null, the same as for an id below 1.
			if(resourceId <1 )
			{
				return null;
			}

			// Construct Join Criteria
			// Ready, non-deleted BitLocker policies joined to the resource's policies
			Criteria resourcePolicyCriteria = new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"),
					Column.getColumn("Policy", "POLICY_ID"), QueryConstants.EQUAL);

			Criteria policyCriteria = new Criteria(new Column("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
			policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
			policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));

			resourcePolicyCriteria = resourcePolicyCriteria.and(policyCriteria);

			sQuery = new SelectQueryImpl(Table.getTable("Resource"));
			sQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			sQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			sQuery.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			// Each left join can multiply rows. Run flat, a resource with two drives, each holding
			// two protector mappings, yields at least four rows.
			sQuery.addJoin(new Join("Resource", "BitLockerDrive", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.LEFT_JOIN));
			// TPM rows hang off BitLockerDrive, not Resource, so the TPM columns stay null for a
			// resource with no drive row.
			sQuery.addJoin(new Join("BitLockerDrive", "BLMTPMDetail", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("BLMTPMDetail", "BLMTPMVendor", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[] { "BLD2KPT_ID" }, new String[] { "BLD2KPT_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("Resource","ResourcePolicy",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			// This join uses resourcePolicyCriteria, so POLICY_ID equality and the BitLocker policy filters are
			// checked together. BitLockerMgmtPolicy then hangs off only the Policy rows that pass.
			sQuery.addJoin(new Join("ResourcePolicy","Policy",resourcePolicyCriteria,Join.LEFT_JOIN));			
			sQuery.addJoin(new Join("Policy","BitLockerMgmtPolicy",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},Join.LEFT_JOIN));	
			sQuery.addJoin(new Join("Resource", "UESAgentStatusToResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("UESAgentStatusToResource", "AddOns", new String[] { "ADD_ON_ID" }, new String[] { "ADD_ON_ID" }, Join.LEFT_JOIN));
			sQuery.addJoin(new Join("Resource", "BLMResourceDetailsExtension", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			

			Criteria criteria = new Criteria(new Column("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);			

			// Add Condition
			criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			// The resource id is the only WHERE condition, because the policy filters live in the
			// Policy join. A resource without a matching policy therefore still returns its drive
			// rows.
			sQuery.setCriteria(criteria);

			sQuery.addSelectColumn(new Column("BLMResourceDetail","BRD_ID"));
			sQuery.addSelectColumn(new Column("BLMResourceDetail","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("BLMResourceDetail","IS_AVAILABLE"));
			sQuery.addSelectColumn(new Column("AgentContact","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("AgentContact","LAST_CONTACT_TIME"));
			sQuery.addSelectColumn(new Column("BitLockerDrive","BLD_ID"));
			sQuery.addSelectColumn(new Column("BitLockerDrive","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("BitLockerDrive", "DRIVE_LETTER"));
			sQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "IS_AUTOUNLOCK_ENABLED"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_PERCENTAGE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "DRIVE_SIZE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "BLD_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "LOCK_STATUS"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_STATUS"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_FLAG_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_METHOD"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "VOLUME_TYPE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "UPDATED_TIME"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "PROTECTION_STATUS"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "ID"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "MANUFACTURER_ID"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "MANUFACTURER_ID_TXT"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "PHYSICAL_PRESENCE_VERSION_INFO"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "SPEC_VERSION"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "IS_AVAILABLE"));
			sQuery.addSelectColumn(new Column("BLMTPMVendor", "MANUFACTURER_ID"));
			sQuery.addSelectColumn(new Column("BLMTPMVendor", "MANUFACTURER_NAME"));
			sQuery.addSelectColumn(new Column("Policy","POLICY_ID"));
			sQuery.addSelectColumn(new Column("Policy", "POLICY_NAME"));
			sQuery.addSelectColumn(new Column("Policy","POLICY_TYPE"));
			sQuery.addSelectColumn(new Column("BitLockerMgmtPolicy","BITLOCKER_POLICY_ID"));
			sQuery.addSelectColumn(new Column("BitLockerMgmtPolicy","ACTION"));
			sQuery.addSelectColumn(new Column("BitLockerDriveToProtectorType","*"));
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"));
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","BLD2KPT_ID"));			
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"));	
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","RECOVERY_KEY"));
			sQuery.addSelectColumn(new Column("Resource","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("Resource","NAME"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "STATUS_ID"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "STATUS"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "ADD_ON_ID"));
			sQuery.addSelectColumn(new Column("AddOns", "ADD_ON_ID"));
			sQuery.addSelectColumn(new Column("AddOns", "ADD_ON_NAME"));
			sQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("ManagedComputer", "FRIENDLY_NAME"));
			sQuery.addSelectColumn(new Column("BLMResourceDetailsExtension", "*"));

			// The ascending sort on drive letter orders the drive rows within the resource.
			List sortCols = new ArrayList();
			sortCols.add(new SortColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"), true));
			sQuery.addSortColumns(sortCols);
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}

		return sQuery;
	}

	/**
	 * Get Encryption status which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getEncryptionStatus()
	{
		// Returns the distinct encryption status values of drives on the current customer's
		// managed computers, each mapped to its label. Customer and login come from the request
		// context, and errors are logged and give an empty map.
		String sourceMethod = "getEncryptionStatus";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject encryptionStatusDO = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
			// The inner joins keep only status rows whose drive belongs to a resource that is both
			// a managed and a security managed computer.
			selectQuery.addJoin(new Join("BitLockerStatus", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				// The restriction adds an inner join from ManagedComputer to UserResourceMapping
				// plus a LOGIN_ID condition; the same pattern recurs in the other dashboard
				// lookups below.
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_STATUS"));

			encryptionStatusDO = SyMUtil.getPersistence().get(selectQuery);

			if(!encryptionStatusDO.isEmpty()){
				Iterator statusIterator = encryptionStatusDO.getRows("BitLockerStatus");
				while (statusIterator.hasNext()) {
					Row resDetailRow = (Row) statusIterator.next();
					// Keys are the raw status values, so duplicates collapse: statuses 1, 1 and 0
					// give a two-entry map.
					resultMap.put(resDetailRow.get("ENCRYPTION_STATUS"), BitLockerBeanUtil.getEncryptionStatus((Integer)resDetailRow.get("ENCRYPTION_STATUS")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}
		return resultMap;
	}

	/**
	 * Get total available KPT which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getAuthenticationMethods()
	{
		// Returns the distinct key protector types available on VOLUME_TYPE 0 drives of the
		// current customer's managed computers, each mapped to its name, with the same role
		// restriction. Errors give an empty map.
		String sourceMethod = "getAuthenticationMethods";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject keyProtectorDO = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BLMAvailableKeyProtector"));
			selectQuery.addJoin(new Join("BLMAvailableKeyProtector", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			loginCr = loginCr.and(new Criteria(Column.getColumn("BitLockerStatus", "VOLUME_TYPE"), Integer.valueOf(0), QueryConstants.EQUAL));
			// NOT_EQUAL here, unlike the EQUAL used elsewhere, keeps rows whose KPT_ID differs from
			// 3, so protector type 3 never appears in the result.
			loginCr = loginCr.and(new Criteria(Column.getColumn("BLMAvailableKeyProtector", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.NOT_EQUAL));

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "AVAILABLE_KEY_PROTECTOR_ID"));
			selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "KPT_ID"));

			keyProtectorDO = SyMUtil.getPersistence().get(selectQuery);

			if(!keyProtectorDO.isEmpty()){
				Iterator keyProtectorIterator = keyProtectorDO.getRows("BLMAvailableKeyProtector");
				while (keyProtectorIterator.hasNext()) {
					Row resDetailRow = (Row) keyProtectorIterator.next();
					// Keys are the raw KPT_ID values, so each type appears once however many
					// drives offer it.
					resultMap.put(resDetailRow.get("KPT_ID"), BitLockerBeanUtil.getKeyProtectorType((Integer)resDetailRow.get("KPT_ID")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}
		return resultMap;
	}

	/**
	 * Get encryption method which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getEncryptionMethod()
	{
		// Returns the distinct encryption methods found on the current customer's managed drives,
		// each mapped to its label, with the same role restriction. Errors give an empty map.
		String sourceMethod = "getEncryptionMethod";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject encryptionMethodDO = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
			selectQuery.addJoin(new Join("BitLockerStatus", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_METHOD"));
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));

			encryptionMethodDO = SyMUtil.getPersistence().get(selectQuery);

			if(!encryptionMethodDO.isEmpty()){
				Iterator statusIterator = encryptionMethodDO.getRows("BitLockerStatus");
				while (statusIterator.hasNext()) {
					Row resDetailRow = (Row) statusIterator.next();
					// The map is keyed by ENCRYPTION_METHOD, so two drives with the same method
					// add one entry.
					resultMap.put(resDetailRow.get("ENCRYPTION_METHOD"), BitLockerBeanUtil.getEncryptionMethod((Integer)resDetailRow.get("ENCRYPTION_METHOD")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}

		return resultMap;
	}

    /**
     * Looks up the recovery key entries for a key protector ID, optionally including archived (audit) entries.
     */
    @Override
    public List getKeyProtectorIds(String kptId, Boolean isArchived) throws Exception {
        // Live rows come from a query that joins from the key to its drive. Archived rows come
        // from a second query on BLMRecoveryKeyDetailAudit, run on its own connection. All sets
        // and connections are closed in finally, and errors are logged and rethrown.
        String sourceMethod = "getKeyProtectorIds";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        List keyProtectorIds = new ArrayList();
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        DataSet dataSet = null;
        Connection auditConnection = null;
        DataSet auditDataSet = null;
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        // The customer id is read before the try, so a failure here is not logged by this method.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long techId = 0L;
        try {
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));
            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));
            // Resource and the computer tables are left-joined, so keys of drives whose computer
            // rows are gone still come back, with null names and statuses.
            selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            // The key protector ID comparison uses CONTAINS with the flag set to false. The
            // audit query repeats it, so both result sets match kptId the same way.
            criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), kptId, QueryConstants.CONTAINS, false);
            criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            // Restricted users need a UserResourceMapping row. That inner join hangs off Resource,
            // so for them keys whose Resource row is missing drop out, and removed computers show
            // only to All_Managed_Computer users.
            if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                selectQuery.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }

            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "MODIFIED_TIME"));
            selectQuery.setCriteria(criteria);
            // The live query runs on its own connection; the audit query below opens a second one.
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                BLMKeyProtectorIdBean blmKeyProtectorIdBean = new BLMKeyProtectorIdBean();
                blmKeyProtectorIdBean.setId((Long) dataSet.getValue("RECOVERY_KEY_ID"));
                blmKeyProtectorIdBean.setResourceId((Long) dataSet.getValue("RESOURCE_ID"));
                blmKeyProtectorIdBean.setKey(dataSet.getValue("KEY_PROTECTOR_ID") + "");
                // NAME is concatenated with an empty string, so a missing resource name becomes
                // the text null.
                blmKeyProtectorIdBean.setName(dataSet.getValue("NAME") + "");
                blmKeyProtectorIdBean.setFriendlyName(dataSet.getValue("FRIENDLY_NAME") != null ? dataSet.getValue("FRIENDLY_NAME") + "" : "");
                // Status is derived in three steps. No ManagedComputer row gives REMOVED_COMPUTER.
                // MANAGED_STATUS equal to MANAGED_COMPUTER gives MANAGED_COMPUTER only when a
                // SecurityManagedResource row exists, otherwise UNMANAGED_COMPUTER. Any other
                // status gives UNMANAGED_COMPUTER.
                if (dataSet.getValue("MANAGED_STATUS") != null) {
                    if (((int) dataSet.getValue("MANAGED_STATUS")) == BLMConstants.MANAGED_COMPUTER) {
                        blmKeyProtectorIdBean.setResourceStatus(dataSet.getValue("SECURITY_MNGD_RESOURCE_ID") != null ? BLMConstants.MANAGED_COMPUTER : BLMConstants.UNMANAGED_COMPUTER);
                    } else {
                        blmKeyProtectorIdBean.setResourceStatus(BLMConstants.UNMANAGED_COMPUTER);
                    }
                } else {
                    blmKeyProtectorIdBean.setResourceStatus(BLMConstants.REMOVED_COMPUTER);
                }
                // Missing volume ids show as {--}. A null value becomes the text null through
                // concatenation and is caught by the equalsIgnoreCase test, and an empty string is
                // caught by the equals test.
                blmKeyProtectorIdBean.setVolumeId((dataSet.getValue("PERSISTENT_VOLUME_ID") + "").equals("") || (dataSet.getValue("PERSISTENT_VOLUME_ID") + "").equalsIgnoreCase("null") ? "{--}" : dataSet.getValue("PERSISTENT_VOLUME_ID") + "");
                blmKeyProtectorIdBean.setDriveName(dataSet.getValue("DRIVE_LETTER") + "");
                blmKeyProtectorIdBean.setCreatedTime((Long) dataSet.getValue("CREATED_TIME"));
                blmKeyProtectorIdBean.setModifiedTime((Long) dataSet.getValue("MODIFIED_TIME"));
                blmKeyProtectorIdBean.setDriveId((String) dataSet.getValue("DEVICE_ID"));
                blmKeyProtectorIdBean.setAudit(false);
                keyProtectorIds.add(blmKeyProtectorIdBean);
            }
            // The live set is closed before the audit query, but its connection stays open until
            // finally.
            dataSet.close();
            // isArchived is unboxed, so a null flag throws here after the live beans were built;
            // the catch rethrows and that list is lost.
            if (isArchived) {
                selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetailAudit"));
                // The audit table carries its own RESOURCE_ID, volume, drive id and drive letter,
                // so no drive tables are joined. Resource and the computer tables are left-joined
                // as in the live query.
                selectQuery.addJoin(new Join("BLMRecoveryKeyDetailAudit", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
                criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID"), kptId, QueryConstants.CONTAINS, false);
                criteria = criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                    selectQuery.addJoin(userMapJoin);
                    criteria = criteria.and(loginCrit);

                }
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS"));
                selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "CREATED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "MODIFIED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "PERSISTENT_VOLUME_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_LETTER"));
                auditConnection = relationalAPI.getConnection();
                auditDataSet = relationalAPI.executeQuery(selectQuery, auditConnection);
                while (auditDataSet.next()) {
                    BLMKeyProtectorIdBean blmKeyProtectorIdBean = new BLMKeyProtectorIdBean();
                    // Audit beans take their id from RECOVERY_KEY_AUDIT_ID, a different column
                    // from the live RECOVERY_KEY_ID; the audit flag tells the two kinds apart.
                    blmKeyProtectorIdBean.setId((Long) auditDataSet.getValue("RECOVERY_KEY_AUDIT_ID"));
                    blmKeyProtectorIdBean.setResourceId((Long) auditDataSet.getValue("RESOURCE_ID"));
                    blmKeyProtectorIdBean.setKey(auditDataSet.getValue("KEY_PROTECTOR_ID") + "");
                    blmKeyProtectorIdBean.setName(auditDataSet.getValue("NAME") + "");
                    blmKeyProtectorIdBean.setFriendlyName(auditDataSet.getValue("FRIENDLY_NAME") != null ? auditDataSet.getValue("FRIENDLY_NAME") + "" : "");
                    if (auditDataSet.getValue("MANAGED_STATUS") != null) {
                        if (((int) auditDataSet.getValue("MANAGED_STATUS")) == BLMConstants.MANAGED_COMPUTER) {
                            blmKeyProtectorIdBean.setResourceStatus(auditDataSet.getValue("SECURITY_MNGD_RESOURCE_ID") != null ? BLMConstants.MANAGED_COMPUTER : BLMConstants.UNMANAGED_COMPUTER);
                        } else {
                            blmKeyProtectorIdBean.setResourceStatus(BLMConstants.UNMANAGED_COMPUTER);
                        }
                    } else {
                        blmKeyProtectorIdBean.setResourceStatus(BLMConstants.REMOVED_COMPUTER);
                    }
                    blmKeyProtectorIdBean.setVolumeId((auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "").equals("") || (auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "").equalsIgnoreCase("null") ? "{--}" : auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "");
                    blmKeyProtectorIdBean.setCreatedTime((Long) auditDataSet.getValue("CREATED_TIME"));
                    blmKeyProtectorIdBean.setModifiedTime((Long) auditDataSet.getValue("MODIFIED_TIME"));
                    blmKeyProtectorIdBean.setDriveId((String) auditDataSet.getValue("DRIVE_ID"));
                    // Unlike the live path, the drive letter is cast rather than concatenated, so
                    // a null letter stays null instead of becoming the text null.
                    blmKeyProtectorIdBean.setDriveName((String) auditDataSet.getValue("DRIVE_LETTER"));
                    blmKeyProtectorIdBean.setAudit(true);
                    keyProtectorIds.add(blmKeyProtectorIdBean);
                }
                auditDataSet.close();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception...").toString(), e);
            throw e;
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (auditDataSet != null) {
                    auditDataSet.close();
                }
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
                if (auditConnection != null && !auditConnection.isClosed()) {
                    auditConnection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception in closing connection...").toString(), ex);
            }
        }
        return keyProtectorIds;
    }

    // Builds the resource -> drive -> recovery key hierarchy for the matching resources.
    @Override
    public List<BLMRecKeyResourceBean> getKeyProtectorIds(Long resourceId, String resourceName, Long bldId, String driveName,
                                                          Long kptId, String key, Integer start, Integer limit,
                                                          Boolean includeAudit
    ) throws Exception
    {
        // Filters follow a sentinel rule. resourceId, bldId and kptId apply only when above 0, and
        // resourceName, driveName and key only when not empty. None of these, nor includeAudit,
        // may be null, since each is unboxed or has isEmpty called on it; the exception would be
        // logged and rethrown.
        String sourceMethod = "getAllKeyProtectorIds ";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[] {sourceClass, sourceMethod});
        List<BLMRecKeyResourceBean> blmRecKeyResourceBeanList = new ArrayList<>();
        List<BLMRecKeyDriveBean> blmRecKeyDriveBeanList = new ArrayList<>();
        List<BLMRecKeyKPTBean> blmRecKeyKPTBeanList = new ArrayList<>();
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        // The customer id is fetched before the try, outside the logging catch.
        Long customerID= CustomerInfoUtil.getInstance().getCustomerId();
        Long techId =0L;
        try
        {
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource","BitLockerDrive",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource","ManagedComputer",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource","SecurityManagedResource",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive","BitLockerStatus",new String[]{"BLD_ID"}, new String[]{"BLD_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive","BitLockerDriveToProtectorType",new String[]{"BLD_ID"}, new String[]{"BLD_ID"},Join.LEFT_JOIN));
            // Everything from the drive status onward is left-joined, so drives without status,
            // mappings or key rows still reach the in-memory assembly below.
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType","BLMRecoveryKeyDetail",new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"},Join.LEFT_JOIN));

                if (includeAudit) {
                    // Audit rows join on RESOURCE_ID only, so each audit row of a resource pairs
                    // with every live row of that resource. The assembly below later matches audit
                    // rows to drives by DRIVE_ID.
                    selectQuery.addJoin(new Join("Resource","BLMRecoveryKeyDetailAudit",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
                }
            criteria= new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
            if(resourceId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("Resource","RESOURCE_ID"),resourceId, QueryConstants.EQUAL));
            if(!resourceName.isEmpty())
                criteria= criteria.and(new Criteria(Column.getColumn("Resource","NAME"),resourceName, QueryConstants.CONTAINS,false));
            if(bldId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("BitLockerDrive","BLD_ID"),bldId, QueryConstants.EQUAL));
            if(!driveName.isEmpty())
                criteria= criteria.and(new Criteria(Column.getColumn("BitLockerDrive","DRIVE_LETTER"),driveName,QueryConstants.CONTAINS,false));
            if(kptId>0)
                criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"),kptId, QueryConstants.EQUAL));
            // The braceless if covers the whole if-else below. With audit included, a key matches
            // when either the live or the audit KEY_PROTECTOR_ID contains it.
            if(!key.isEmpty())
                if (includeAudit) {
                    criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),key,QueryConstants.CONTAINS,false).or(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","KEY_PROTECTOR_ID"),key,QueryConstants.CONTAINS,false)));
                }
                else
                {
                    criteria= criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),key,QueryConstants.CONTAINS,false));
                }
            if(!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer"))
            {
                Join userMapJoin= new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                Criteria loginCrit= new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),techId,QueryConstants.EQUAL);
                selectQuery.addJoin(userMapJoin);
                criteria=criteria.and(loginCrit);
            }

            // Each column gets a TABLE.COLUMN alias, so same-named columns such as RESOURCE_ID and
            // BLD_ID from different tables get distinct aliases.
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID","RESOURCE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME","RESOURCE.NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME","RESOURCE.DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID","MANAGEDCOMPUTER.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS","MANAGEDCOMPUTER.MANAGED_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME","FRIENDLY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "RESOURCE_ID","SECURITYMANAGEDRESOURCE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID","SECURITYMANAGEDRESOURCE.SECURITY_MNGD_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "BLD_ID","BITLOCKERDRIVE.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "RESOURCE_ID","BITLOCKERDRIVE.RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID","BITLOCKERDRIVE.DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER","BITLOCKERDRIVE.DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BS_ID","BITLOCKERSTATUS.BS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID","BITLOCKERSTATUS.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID","BITLOCKERSTATUS.PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID","BITLOCKERDRIVETOPROTECTORTYPE.BLD2KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID","BITLOCKERDRIVETOPROTECTORTYPE.BLD_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID","BITLOCKERDRIVETOPROTECTORTYPE.KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID","BLMRECOVERYKEYDETAIL.RECOVERY_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "BLD2KPT_ID","BLMRECOVERYKEYDETAIL.BLD2KPT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID","BLMRECOVERYKEYDETAIL.KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "CREATED_TIME","BLMRECOVERYKEYDETAIL.CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "MODIFIED_TIME","BLMRECOVERYKEYDETAIL.MODIFIED_TIME"));

            if (includeAudit) {
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID","BLMRECOVERYKEYDETAILAUDIT.RECOVERY_KEY_AUDIT_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_ID","BLMRECOVERYKEYDETAILAUDIT.DRIVE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID","BLMRECOVERYKEYDETAILAUDIT.KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "CREATED_TIME","BLMRECOVERYKEYDETAILAUDIT.CREATED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "MODIFIED_TIME","BLMRECOVERYKEYDETAILAUDIT.MODIFIED_TIME"));
            }


            selectQuery.setCriteria(criteria);
            // The resource-name sort is inserted at position 0, ahead of any other sort.
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("Resource","NAME"), true),0);
            // The range applies to the joined rows, not to resources. With limit 10 and one
            // resource spanning 10 rows, a page builds at most that one resource.
            selectQuery.setRange(new Range(start, limit));
            // The page is loaded into one DataObject through the persistence layer rather than
            // read as a DataSet.
            DataObject dataObject= SyMUtil.getPersistence().get(selectQuery);



            // The DataObject keeps rows per table, so the loops below rebuild the hierarchy in
            // memory by filtering those tables with criteria instead of walking joined rows.
            if(!dataObject.isEmpty()){
                Iterator resourceItr = dataObject.getRows("Resource");
                while(resourceItr.hasNext()){
                    BLMRecKeyResourceBean blmRecKeyResourceBean= new BLMRecKeyResourceBean();
                    Row resourceRow = (Row) resourceItr.next();
                    blmRecKeyResourceBean.setResourceID((Long)resourceRow.get("RESOURCE_ID"));
                    blmRecKeyResourceBean.setResourceName((String) resourceRow.get("NAME"));
                    blmRecKeyResourceBean.setDomainName((String) resourceRow.get("DOMAIN_NETBIOS_NAME"));
                    Row managedComputer= dataObject.getRow("ManagedComputer",new Criteria(Column.getColumn("ManagedComputer","RESOURCE_ID"),resourceRow.get("RESOURCE_ID"),QueryConstants.EQUAL));
                    if(managedComputer!= null)
                    {
                        blmRecKeyResourceBean.setFriendlyName((String) managedComputer.get("FRIENDLY_NAME"));
                        // The same three-way status rule as in the other getKeyProtectorIds
                        // overload applies, here read from rows found by resource id.
                        if(((Integer)managedComputer.get("MANAGED_STATUS"))==BLMConstants.MANAGED_COMPUTER)
                        {
                            Row securityManagedRow= dataObject.getRow("SecurityManagedResource",new Criteria(Column.getColumn("SecurityManagedResource","RESOURCE_ID"),resourceRow.get("RESOURCE_ID"),QueryConstants.EQUAL));
                            if(securityManagedRow!= null)
                                blmRecKeyResourceBean.setResourceStatus(BLMConstants.MANAGED_COMPUTER);
                            else
                                blmRecKeyResourceBean.setResourceStatus(BLMConstants.UNMANAGED_COMPUTER);
                        }
                        else
                        {
                            blmRecKeyResourceBean.setResourceStatus(BLMConstants.UNMANAGED_COMPUTER);
                        }
                    }
                    else
                    {
                        blmRecKeyResourceBean.setFriendlyName("");
                        blmRecKeyResourceBean.setResourceStatus(BLMConstants.REMOVED_COMPUTER);
                    }
                    Iterator bitLockerDriveItr= dataObject.getRows("BitLockerDrive",new Criteria(Column.getColumn("BitLockerDrive","RESOURCE_ID"),blmRecKeyResourceBean.getResourceID(),QueryConstants.EQUAL));
                    // Each resource gets a fresh drive list, and below each drive gets a fresh key
                    // list, so beans never share lists.
                    blmRecKeyDriveBeanList= new ArrayList<>();
                    while(bitLockerDriveItr.hasNext()){
                        BLMRecKeyDriveBean blmRecKeyDriveBean= new BLMRecKeyDriveBean();

                        Row blmDriveRow = (Row) bitLockerDriveItr.next();
                        blmRecKeyDriveBean.setBldID((Long) blmDriveRow.get("BLD_ID"));
                        blmRecKeyDriveBean.setDriveID((String) blmDriveRow.get("DEVICE_ID"));
                        blmRecKeyDriveBean.setDriveName((String) blmDriveRow.get("DRIVE_LETTER"));
                        Iterator bitLockerStatusItr =dataObject.getRows("BitLockerStatus",new Criteria(Column.getColumn("BitLockerStatus","BLD_ID"),blmRecKeyDriveBean.getBldID(),QueryConstants.EQUAL));
                        // A drive with no status row shows {--}. With several status rows the last
                        // one's volume id wins, and an empty or null id also becomes {--}.
                        if(!bitLockerStatusItr.hasNext()){
                            blmRecKeyDriveBean.setVolumeID("{--}");
                        }
                        while(bitLockerStatusItr.hasNext()){
                            Row bitLockerStatusRow= (Row) bitLockerStatusItr.next();
                            blmRecKeyDriveBean.setVolumeID((String) bitLockerStatusRow.get("PERSISTENT_VOLUME_ID"));
                            blmRecKeyDriveBean.setVolumeID(blmRecKeyDriveBean.getVolumeID()!=null && !blmRecKeyDriveBean.getVolumeID().isEmpty()?blmRecKeyDriveBean.getVolumeID():"{--}");

                        }
                        blmRecKeyKPTBeanList= new ArrayList<>();
                        Criteria bld2KptCriteria= new Criteria(Column.getColumn("BitLockerDriveToProtectorType","BLD_ID"),blmRecKeyDriveBean.getBldID(),QueryConstants.EQUAL);
                        bld2KptCriteria=bld2KptCriteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType","KPT_ID"),BitLockerDataConstants.RECOVERY_KPT_ID,QueryConstants.EQUAL));
                        // Only the first recovery-protector mapping of the drive is read. Drives
                        // without one get no live keys but can still get audit keys.
                        Row bld2kptRow=dataObject.getRow("BitLockerDriveToProtectorType",bld2KptCriteria);
                        if(bld2kptRow!=null)
                        {
                            Object bld2kptID= bld2kptRow.get("BLD2KPT_ID");
                            Criteria blmRecKeyCriteria= new Criteria(Column.getColumn("BLMRecoveryKeyDetail","BLD2KPT_ID"),bld2kptID,QueryConstants.EQUAL);
                            // The key filter is applied again in memory because the SQL OR with
                            // the audit column can admit live rows whose own KEY_PROTECTOR_ID does
                            // not contain the key.
                            if(!key.isEmpty())
                                blmRecKeyCriteria= blmRecKeyCriteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"),key,QueryConstants.CONTAINS,false));
                            Iterator blmRecKeyItr = dataObject.getRows("BLMRecoveryKeyDetail",blmRecKeyCriteria );
                            while(blmRecKeyItr.hasNext()){
                                BLMRecKeyKPTBean blmRecKeyKPTBean= new BLMRecKeyKPTBean();
                                Row blmRecKeyRow = (Row) blmRecKeyItr.next();
                                blmRecKeyKPTBean.setKptID((Long) blmRecKeyRow.get("RECOVERY_KEY_ID"));
                                blmRecKeyKPTBean.setKey((String) blmRecKeyRow.get("KEY_PROTECTOR_ID"));
                                blmRecKeyKPTBean.setCreatedTime((Long) blmRecKeyRow.get("CREATED_TIME"));
                                blmRecKeyKPTBean.setModifiedTime((Long) blmRecKeyRow.get("MODIFIED_TIME"));
                                blmRecKeyKPTBean.setAudit(false);
                                blmRecKeyKPTBeanList.add(blmRecKeyKPTBean);
                            }
                        }

                                if (includeAudit) {
                                    // Audit rows are matched to the drive by DRIVE_ID equal to its
                                    // DEVICE_ID, since the join brought them in per resource.
                                    Criteria blmAuditRecKeyCriteria= new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","DRIVE_ID"),blmRecKeyDriveBean.getDriveID(),QueryConstants.EQUAL);
                                    if(!key.isEmpty())
                                        blmAuditRecKeyCriteria= blmAuditRecKeyCriteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit","KEY_PROTECTOR_ID"),key,QueryConstants.CONTAINS,false));
                                    Iterator blmAuditRecKeyItr = dataObject.getRows("BLMRecoveryKeyDetailAudit",blmAuditRecKeyCriteria );
                                    while(blmAuditRecKeyItr.hasNext()){
                                        BLMRecKeyKPTBean blmRecKeyKPTBean= new BLMRecKeyKPTBean();
                                        Row blmRecKeyRow = (Row) blmAuditRecKeyItr.next();
                                        blmRecKeyKPTBean.setKptID((Long) blmRecKeyRow.get("RECOVERY_KEY_AUDIT_ID"));
                                        blmRecKeyKPTBean.setKey((String) blmRecKeyRow.get("KEY_PROTECTOR_ID"));
                                        blmRecKeyKPTBean.setCreatedTime((Long) blmRecKeyRow.get("CREATED_TIME"));
                                        blmRecKeyKPTBean.setModifiedTime((Long) blmRecKeyRow.get("MODIFIED_TIME"));
                                        blmRecKeyKPTBean.setAudit(true);
                                        blmRecKeyKPTBeanList.add(blmRecKeyKPTBean);
                                    }
                                }


                        blmRecKeyDriveBean.setKeyprotectorList(blmRecKeyKPTBeanList);
                        // Drives with no key beans are left out, and so are resources whose drive
                        // list ends up empty. Only branches that lead to at least one key survive.
                        if(!blmRecKeyKPTBeanList.isEmpty())
                            blmRecKeyDriveBeanList.add(blmRecKeyDriveBean);
                    }
                    blmRecKeyResourceBean.setDriveList(blmRecKeyDriveBeanList);
                    if(!blmRecKeyDriveBeanList.isEmpty())
                        blmRecKeyResourceBeanList.add(blmRecKeyResourceBean);
                }
            }

            return blmRecKeyResourceBeanList;
        }
        catch (Exception e){
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception...").toString(), e);
            throw e;
        }

    }

    /**
     * Adds per-resource aggregates of drive status to the caller's query through derived tables
     * joined on Resource, and returns the same query. EncMinMaxStatusSubQuery always joins, giving
     * minimum and maximum ENCRYPTION_STATUS and average and maximum ENCRYPTION_PERCENTAGE. When
     * isView is true, DiskSizeAndTypeSubQuery also joins, giving total DRIVE_SIZE and minimum
     * DRIVE_TYPE, and the aggregate columns are selected. Errors are logged and the query is
     * returned as modified so far.
     */
    @Override
    public SelectQuery getManagedSystemQuery(SelectQuery selectQuery, Long customerId, boolean isView) {
        String sourceMethod = "getManagedSystemQuery";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Criteria criteria = null;
        Join join = null;
        try {
            // A positive customerId filters both subqueries by Resource.CUSTOMER_ID. A null one
            // builds the same criteria with a null value, and zero or less adds no customer
            // filter.
            if (customerId == null || customerId > 0) {
                criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            }
            // One Join object and one GroupByClause object are shared by both subqueries. Both
            // group by BitLockerDrive.RESOURCE_ID, so each derived table has one row per resource.
            join = new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
            List grpList = new ArrayList();
            grpList.add(resIdCol);
            GroupByClause groupBy = new GroupByClause(grpList);
            // Total Disk Size Col and Drive Type Queries
            if (isView) {
                String diskSizeColAlias = "TOTAL_DISK_SIZE";
                String driveTypeColAlias = "DRIVE_TYPE";
                String derivedQueryName = "DiskSizeAndTypeSubQuery";
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
                subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(join);
                if (criteria != null) {
                    subSelectQuery.setCriteria(criteria);
                }
                subSelectQuery.addSelectColumn(resIdCol);
                Column driveSizeCol = Column.getColumn("BitLockerStatus", "DRIVE_SIZE");
                // Example: a resource with drives of size 100 and 200 gets TOTAL_DISK_SIZE 300.
                Column driveSizeCountCol = driveSizeCol.summation();
                subSelectQuery.addSelectColumn(driveSizeCountCol);
                driveSizeCountCol.setColumnAlias(diskSizeColAlias);
                Column driveTypeCol = Column.getColumn("BitLockerStatus", "DRIVE_TYPE");
                Column driveTypeMinCol = driveTypeCol.minimum();
                subSelectQuery.addSelectColumn(driveTypeMinCol);
                driveTypeMinCol.setColumnAlias(driveTypeColAlias);
                subSelectQuery.setGroupByClause(groupBy);
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, diskSizeColAlias, diskSizeColAlias));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, driveTypeColAlias, driveTypeColAlias));
            }
            // For Enc Status , Enc %, and other Min and Max Queries
            String encMinColAlias = "ENC_MIN_STATUS";
            String encMaxColAlias = "ENC_MAX_STATUS";
            String encPercentageColAlias = "ENC_AVG_STATUS";
            String maxEncPercentageColAlias = "ENC_MAX_PERCENTAGE";
            String encMinMaxQueryName = "EncMinMaxStatusSubQuery";
            SelectQuery encMinSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            encMinSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            encMinSelectQuery.addJoin(join);
            if (criteria != null) {
                encMinSelectQuery.setCriteria(criteria);
            }
            Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
            Column encStatusMinCol = encCol.minimum();
            Column encStatusMaxCol = encCol.maximum();
            encMinSelectQuery.addSelectColumn(resIdCol);
            encMinSelectQuery.addSelectColumn(encStatusMinCol);
            encStatusMinCol.setColumnAlias(encMinColAlias);
            encStatusMinCol.setColumnName(encMinColAlias);
            encStatusMinCol.setDataType("INTEGER");
            encMinSelectQuery.addSelectColumn(encStatusMaxCol);
            encStatusMaxCol.setColumnAlias(encMaxColAlias);
            encStatusMaxCol.setColumnName(encMaxColAlias);
            encStatusMaxCol.setDataType("INTEGER");
            Column encPerCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_PERCENTAGE");
            Column encPercentageAvgCol = encPerCol.average();
            encMinSelectQuery.addSelectColumn(encPercentageAvgCol);
            encPercentageAvgCol.setColumnAlias(encPercentageColAlias);
            encPercentageAvgCol.setDataType("INTEGER");
            encPercentageAvgCol.setColumnName(encPercentageColAlias);
            Column encPercentageMaxCol = encPerCol.maximum();
            encMinSelectQuery.addSelectColumn(encPercentageMaxCol);
            encPercentageMaxCol.setColumnAlias(maxEncPercentageColAlias);
            encPercentageMaxCol.setDataType("INTEGER");
            encPercentageMaxCol.setColumnName(maxEncPercentageColAlias);
            encMinSelectQuery.setGroupByClause(groupBy);
            DerivedTable encMinDerivedTable = new DerivedTable(encMinMaxQueryName, encMinSelectQuery);
            // The derived table is inner-joined, so resources without any drive status row drop
            // out of the caller's query; this holds even when isView is false.
            selectQuery.addJoin(new Join(Table.getTable("Resource"), encMinDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Without isView the aggregates are only joined, for use in criteria such as those in
            // getComputerForCountCard.
            if (isView) {
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMinColAlias, encMinColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMaxColAlias, encMaxColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encPercentageColAlias, encPercentageColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, maxEncPercentageColAlias, maxEncPercentageColAlias));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Data Exception : ").toString(), e);
        }
        return selectQuery;
    }

    /**
     * Counts distinct managed resources of the customer with RESOURCE_TYPE 1 and OS_PLATFORM 1
     * whose per-resource encryption aggregates fit the named card. countProperties must hold
     * custId as a Long, isMeTracker as a Boolean, and techId. Only query and SQL exceptions are
     * caught, giving 0; others, such as a missing isMeTracker, propagate. The set and connection
     * are closed in finally.
     */
    @Override
    public Long getComputerForCountCard(Properties countProperties, String cardName) {
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long count = 0L;
        Long customerId = 0L;
        Integer[] min = {-1};
        Integer[] max = {-1};
        int minQueryConstant = QueryConstants.IN;
        int maxQueryConstant = QueryConstants.IN;
        String sourceMethod = "getComputerForCountCard";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            customerId = (Long) countProperties.get("custId");
            selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            // getAllBitLockerResourceQuery finds ManagedComputer, SecurityManagedResource and
            // Computer already joined and skips those, adding the detail and agent joins.
            // getManagedSystemQuery then adds the encryption aggregate table used by the card
            // criteria.
            selectQuery = getAllBitLockerResourceQuery(selectQuery);
            selectQuery = getManagedSystemQuery(selectQuery, customerId, false);
            criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            // When isMeTracker is true, the role restriction is skipped and every computer of the
            // customer is counted.
            if (!((Boolean) countProperties.get("isMeTracker")) && !SoMUserHandler.isUserInRole((Long) countProperties.get("techId"), "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), countProperties.get("techId"), QueryConstants.EQUAL);
                selectQuery.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }
            // Card-to-aggregate mapping, traced. Drive statuses 1 and 1 give minimum 1 and maximum
            // 1, counted as FullyEncrypted; 0 and 0 give FullyDecrypted. A minimum in 0, 2, 4 with
            // a maximum in 2, 4, such as 0 and 2, gives EncryptionInprogress. An unknown card
            // keeps both sets at -1.
            if (cardName.equalsIgnoreCase("FullyEncrypted")) {
                min = max = new Integer[]{1};
            } else if (cardName.equalsIgnoreCase("FullyDecrypted")) {
                min = max = new Integer[]{0};
            } else if (cardName.equalsIgnoreCase("EncryptionInprogress")) {
                min = new Integer[]{0, 2, 4};
                max = new Integer[]{2, 4};
                minQueryConstant = QueryConstants.IN;
                maxQueryConstant = QueryConstants.IN;
            } else if (cardName.equalsIgnoreCase("PartiallyEncrypted")) {
                // PartiallyEncrypted uses percentages instead. Drives at 100 and 40 percent
                // average 70 and peak at 100, so the resource counts; drives all at 100 average
                // 100 and are excluded.
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_AVG_STATUS"), new Integer[]{100}, QueryConstants.NOT_IN));
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_PERCENTAGE", "ENC_MAX_PERCENTAGE"), 100, QueryConstants.EQUAL));
            }
            // Every card except PartiallyEncrypted filters on the status minimum and maximum with
            // the sets chosen above.
            if (!cardName.equalsIgnoreCase("PartiallyEncrypted")) {
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MIN_STATUS"), min, minQueryConstant));
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_STATUS"), max, maxQueryConstant));
            }

            selectQuery.setCriteria(criteria);
            // Counting distinct resource ids keeps rows multiplied by joins from inflating the
            // count.
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());

            conn = relApi.getConnection();
            ds = relApi.executeQuery(selectQuery, conn);
            while (ds.next()) {
                // The value is read by position and parsed from its string form, so any integer
                // type returned by the driver works; with no row the count stays 0.
                Object value = ds.getValue(1);
                if (value != null) {
                    count = Long.parseLong(value.toString());
                }
            }
        } catch (QueryConstructionException | SQLException ex) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Unable to fetch Computer Count for the Card ").append(cardName).toString(), ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Unable to fetch Encrypted Computer Count to machine:").toString(), ex);
            }
        }
        return count;
    }

    /**
     * Returns, for one drive, a list of maps holding each available protector's KPT_ID under id
     * and its name under name. The list is empty when the drive has none, and errors are logged
     * and rethrown.
     */
    @Override
    public ArrayList getBitLockerDriveAvailableKeyProtectorID(Long bldId) throws Exception {
        String sourceMethod = "getBitLockerDriveAvailableKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Criteria criteria = new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), bldId, QueryConstants.EQUAL);
        ArrayList kptNames = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "KPT_ID"));
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "AVAILABLE_KEY_PROTECTOR_ID"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("BLMAvailableKeyProtector");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    HashMap keyProtector = new HashMap();
                    // KPT_ID must be a non-null Integer for this unboxing.
                    int id = (Integer) row.get("KPT_ID");
                    String name = BitLockerBeanUtil.getKeyProtectorType(id);
                    keyProtector.put("id", id);
                    keyProtector.put("name", name);
                    kptNames.add(keyProtector);
                }
            }
            return kptNames;
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }

    }

    /**
     * Records that a recovery key was viewed, keyed by resource, drive id and key protector id. A
     * new key gets a row with all five fields. An existing one has only VIEWED_TIME changed on its
     * first row, so the stored drive letter is kept. Either way, one update call persists the
     * change.
     */
    @Override
    public void setBitLockerChangeRecoveryKey(BLMRecoveryKeyViewBean bitLockerChangeRecoveryKey) throws Exception {
        String sourceMethod = "setBitLockerChangeRecoveryKey";
        DataObject dataObject = null;
        Criteria criteria = null;
        try {
            logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
            criteria = new Criteria(Column.getColumn("BLMChangeRecoveryKey", "RESOURCE_ID"), bitLockerChangeRecoveryKey.getResourceId(), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_ID"), bitLockerChangeRecoveryKey.getDriveId(), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "KEY_PROTECTOR_ID"), bitLockerChangeRecoveryKey.getKptId(), QueryConstants.EQUAL));
            dataObject = SyMUtil.getPersistence().get("BLMChangeRecoveryKey", criteria);
            if ((dataObject == null) || (dataObject.isEmpty())) {
                dataObject = SyMUtil.getPersistence().constructDataObject();
                Row row = new Row("BLMChangeRecoveryKey");
                row.set("RESOURCE_ID", bitLockerChangeRecoveryKey.getResourceId());
                row.set("KEY_PROTECTOR_ID", bitLockerChangeRecoveryKey.getKptId());
                row.set("DRIVE_ID", bitLockerChangeRecoveryKey.getDriveId());
                row.set("DRIVE_LETTER", bitLockerChangeRecoveryKey.getDriveLetter());
                row.set("VIEWED_TIME", bitLockerChangeRecoveryKey.getViewedTime());
                dataObject.addRow(row);
            } else {
                Row row = dataObject.getRow("BLMChangeRecoveryKey");
                row.set("VIEWED_TIME", bitLockerChangeRecoveryKey.getViewedTime());
                dataObject.updateRow(row);
            }
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
    }

    /**
     * Returns the BLMChangeRecoveryKey rows of the customer's security managed resources, with
     * VIEWED_TIME converted from milliseconds to seconds. The conversion is made only in the
     * returned DataObject; no persistence call follows it, so the stored values keep milliseconds.
     */
    @Override
    public DataObject getBitlockerChangeRecoveryKey(Long customerID) throws DataAccessException {
        String sourceMethod = "getBitlockerChangeRecoveryKey";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMChangeRecoveryKey"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("BLMChangeRecoveryKey", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "CHANGE_REC_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "VIEWED_TIME"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator<Row> iterator = dataObject.getRows("BLMChangeRecoveryKey");
            Row changeRecKeyRow;
            long time = 0;
            while (iterator.hasNext()) {
                changeRecKeyRow = iterator.next();
                time = (Long) changeRecKeyRow.get("VIEWED_TIME");
                // Integer division drops the remainder, so 12345 becomes 12. A null VIEWED_TIME
                // fails on the Long unboxing and is not caught here.
                time = time / 1000;
                changeRecKeyRow.set("VIEWED_TIME", time);
                dataObject.updateRow(changeRecKeyRow);
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
        return dataObject;
    }

    /**
     * Returns the drive letter of one BitLockerDrive row, an empty string when the row is missing,
     * or null when the column is null.
     */
    @Override
    public String getDriveLetter(Long bldId) throws DataAccessException {
        String sourceMethod = "getBitLockerDriveKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        String driveLetter = "";
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "BLD_ID"), bldId, QueryConstants.EQUAL);
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("BitLockerDrive", criteria);
            if (!dataObject.isEmpty()) {
                driveLetter = (String) dataObject.getFirstValue("BitLockerDrive", "DRIVE_LETTER");
            }
            return driveLetter;
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
    }

	/**
	 * Returns true when the resource has at least one BLMTPMDetail row and is also a managed and
	 * security managed computer; the inner joins enforce the second part.
	 */
	@Override
	public boolean getTPMAvailable(Long resourceId) throws DataAccessException {
		final String sourceMethod = "getBitLockerDriveKeyProtectorID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		boolean tpmAvailable = false;
		SelectQuery selectQuery = null;
		Criteria criteria = null;
		try {
			selectQuery = new SelectQueryImpl(Table.getTable("BLMTPMDetail"));
			selectQuery.addJoin(new Join("BLMTPMDetail", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			criteria = new Criteria(Column.getColumn("BLMTPMDetail", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("BLMTPMDetail", "ID"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				tpmAvailable = true;
			}
			return tpmAvailable;
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
			throw e;
		}
	}

	/**
	 * Returns a one-entry map over the customer's published, non-deleted BitLocker policies, with
	 * an optional ACTION filter. The entry is keyed by meTrackKey, or by EPP when that key is null
	 * or unrecognised. The keys from US to TAEPP in the switch each add one BitLockerMgmtPolicy
	 * filter and count distinct POLICY_ID. MIGP, MXGP, RKMII and RKMXI instead return the minimum
	 * or maximum of a period column. The entry starts at 0 and stays 0 when the aggregate is null
	 * or an error occurs.
	 */
	@Override
	public HashMap<String, Integer> getPolicyCountByStatus(Long blmPolicyType, Long customerID, String meTrackKey) {
		final String sourceMethod = "getPolicyCountByStatus";
		DataSet ds = null;
		Connection con = null;
		final HashMap<String, Integer> resultMap = new HashMap<>();
		SelectQuery selectQuery;
		Criteria criteria = null;
		String key = "EPP";
		try{
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();	
			
			selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			
			criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
			// The customer join and filter are added only for a positive customerID; otherwise
			// policies of all customers are counted.
			if (customerID != null && customerID > 0) {
				selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
						Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			
			// Counting covers only STATUS 2 and POLICY_TYPE BitLocker, on top of the deleted flag.
			criteria = criteria.and(new Criteria(new Column("Policy","STATUS"), (Integer) 2, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(new Column("Policy","POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
			if ( blmPolicyType != null ) {
				criteria = criteria.and( new Criteria(new Column("BitLockerMgmtPolicy","ACTION"), blmPolicyType, QueryConstants.EQUAL));
			}
			
			Column policyCol = new Column("Policy","POLICY_ID");
			Column policyCountCol = policyCol.distinct().count();
			
			if (meTrackKey != null) {
				switch (meTrackKey) {
					case "EPP":
						key = meTrackKey;
						break;
					case "US":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "ENCRYPTION_LEVEL"), 2,
								QueryConstants.EQUAL));
						break;
					case "OSO":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "DRIVE_TYPE"), 1,
								QueryConstants.EQUAL));
						break;
					case "PP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "MACHINES_WITHOUT_TPM"), true,
								QueryConstants.EQUAL));
						break;
					case "RRK":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "IS_ROTATE_REC_KEY_ENABLED"),
								false, QueryConstants.EQUAL));
						break;
					case "DCS":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "DOMAIN_CONTROLLER_SYNC"), true,
								QueryConstants.EQUAL));
						break;
					case "TAPP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "KPT_WITH_TPM"),
								BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId(),
								QueryConstants.EQUAL));
						break;
					case "TAEPP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "KPT_WITH_TPM"),
								BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId(),
								QueryConstants.EQUAL));
						break;
					case "MIGP":
						key = meTrackKey;
						// Period keys replace the counted column with the distinct minimum or
						// maximum of the period, typed INTEGER. Grace periods 3, 7 and 7 give 3
						// for MIGP and 7 for MXGP.
						policyCol = new Column("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().minimum();
						break;
					case "MXGP":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().maximum();
						break;
					case "RKMII":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "REC_KEY_EXPIRY_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().minimum();
						break;
					case "RKMXI":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "REC_KEY_EXPIRY_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().maximum();
						break;
					default:
						break;
				}
			}
			
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(policyCountCol);
			ds = relAPI.executeQuery(selectQuery, con);
			// Seeding 0 first means an empty or null aggregate still yields an entry. The value
			// read must be an Integer for the cast.
			resultMap.put(key, 0);
			while (ds.next()) {
				final Object policyCount = ds.getValue(1);
				if (policyCount != null) {
					resultMap.put(key, (Integer) policyCount);
				}
			}
			ds.close();
		}catch(Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}finally {
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			}catch (final Exception ex) {
				logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
			}		
		}
		return resultMap;
	}
	
	/**
	 * Passes 0 as the protector type, which adds no protector filter unless 0 equals the TPMANDPIN
	 * or TPMANDENHANCEDPIN id.
	 */
	@Override
	public Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID) {
		return getAssociatedPolicyCount(blmPolicyType, customerID, 0L);
	}
	
	/**
	 * Counts distinct published, non-deleted BitLocker policies that have a CFGDataToPolicy row,
	 * optionally limited to one customer and one ACTION. When keyProtectorTypeId equals the
	 * TPMANDPIN or TPMANDENHANCEDPIN id, only policies whose KPT_WITH_TPM holds that id are
	 * counted. Errors are logged and give 0.
	 */
	@Override
	public Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID, Long keyProtectorTypeId) {
		final String sourceMethod = "getAssociatedPolicyCount";
		SelectQuery selectQuery;
		Criteria criteria = null;
		Long associatedPolicyCount = 0L;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			// The inner join on CFGDataToPolicy is what limits the count to policies linked to
			// configuration data.
			selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			
			criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
						
			criteria = criteria.and(new Criteria(new Column("Policy","STATUS"), 2, QueryConstants.EQUAL));
			
			if (customerID != null && customerID > 0) {
				selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
						Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel","CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			
			criteria = criteria.and(new Criteria(new Column("Policy","POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
			if ( blmPolicyType != null ) {
				criteria = criteria.and( new Criteria(new Column("BitLockerMgmtPolicy","ACTION"), blmPolicyType, QueryConstants.EQUAL));
			}
			
			// keyProtectorTypeId is compared with the two enum ids; any other value, including the
			// default 0, adds no filter.
			if  (keyProtectorTypeId == BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId()) {
				criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy","KPT_WITH_TPM"), BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId(), QueryConstants.EQUAL));
			} else if (keyProtectorTypeId == BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId()) {
				criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy","KPT_WITH_TPM"), BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId(), QueryConstants.EQUAL));
			}
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID").distinct().count());
			// DBUtil.getRecordCount returns an int, widened here to long.
			associatedPolicyCount = (long)DBUtil.getRecordCount(selectQuery);
		} 
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return associatedPolicyCount;
	}
	
	/**
	 * Counts managed, security managed resources whose smallest BitLockerStatus DRIVE_TYPE equals
	 * the VM device type id. With isEncrypt it also requires the minimum and maximum
	 * ENCRYPTION_STATUS of those drives to equal the FULLYENCRYPTED id, which holds only when
	 * every drive has that status. A positive customerID filters both the outer and inner queries.
	 * Errors give 0.
	 */
	@Override
	public Integer getVMMachineCount(Long customerID, boolean isEncrypt) {
		final String sourceMethod = "getVMMachineCount";
		SelectQuery selectQuery;
		Criteria criteria = null;;
		int totalVMCount = 0;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));	
			selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));

			if (customerID != null && customerID > 0) {
				criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").count());
			
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
			Criteria derivedCriteria = null;
			if (customerID != null && customerID > 0) {
				derivedCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}
			String driveTypeColAlias = "DRIVE_TYPE";
			String encMinColAlias = "ENC_MIN_STATUS";
			String encMaxColAlias = "ENC_MAX_STATUS";
			String derivedQueryName = "deriveTypeSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"},
					Join.INNER_JOIN));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			if (derivedCriteria != null) {
				subSelectQuery.setCriteria(derivedCriteria);
			}
			subSelectQuery.addSelectColumn(resIdCol);
			Column driveTypeCol = Column.getColumn("BitLockerStatus", "DRIVE_TYPE");
			Column driveTypeMinCol = driveTypeCol.minimum();
			subSelectQuery.addSelectColumn(driveTypeMinCol);
			driveTypeMinCol.setColumnAlias(driveTypeColAlias);
			
			if (isEncrypt) {
				Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
				Column encStatusMinCol = encCol.minimum();
				Column encStatusMaxCol = encCol.maximum();
				subSelectQuery.addSelectColumn(encStatusMinCol);
				encStatusMinCol.setColumnAlias(encMinColAlias);
				subSelectQuery.addSelectColumn(encStatusMaxCol);
				encStatusMaxCol.setColumnAlias(encMaxColAlias);
				// Without a customer filter the criteria are still null here, so they are started
				// rather than extended.
				if (criteria == null) {
					criteria = new Criteria(Column.getColumn(derivedQueryName, encMinColAlias),
							BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL);
				} else {
					criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMinColAlias),
							BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
				}
				criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMaxColAlias),
						BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			}
			List grpList = new ArrayList<>();
			grpList.add(resIdCol);
			subSelectQuery.setGroupByClause(new GroupByClause(grpList));
			// Grouping by resource makes the derived table one row per resource. The inner join
			// attaches it to Resource, so resources with no drive status row are not counted.
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			selectQuery.addJoin(
					new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"},
							new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			if (criteria == null) {
				criteria = new Criteria(Column.getColumn(derivedQueryName, driveTypeColAlias),
						BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeId(), QueryConstants.EQUAL);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, driveTypeColAlias),
						BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeId(), QueryConstants.EQUAL));
			}
			selectQuery.setCriteria(criteria);
			totalVMCount = DBUtil.getRecordCount(selectQuery);
		}catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return totalVMCount;
	}
	
	/**
	 * Counts managed, security managed resources that have no BLMTPMDetail row and whose drives
	 * all report the FULLYENCRYPTED status, meaning the per-resource minimum and maximum status
	 * both equal it. Errors give 0.
	 */
	@Override
	public Integer getWithOutTPMMachineCount(Long customerID) {
		final String sourceMethod = "getWithOutTPMMachineCount";
		SelectQuery selectQuery;
		Criteria criteria = null;
		int encWithOutTPMCount = 0;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("SecurityManagedResource", "BLMTPMDetail", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.LEFT_JOIN));
			
			// With the left join, an EQUAL criterion with a null value on ID picks resources for
			// which no TPM row was found. It is always set, so the later and calls never start
			// from null.
			criteria = new Criteria(Column.getColumn("BLMTPMDetail", "ID"), null, QueryConstants.EQUAL);
			if (customerID != null && customerID > 0) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)); 
			}
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").count());
			
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
			Criteria derivedCriteria = null;
			if (customerID != null && customerID > 0) {
				derivedCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}	
			String encMinColAlias = "ENC_MIN_STATUS";
			String encMaxColAlias = "ENC_MAX_STATUS";
			String derivedQueryName = "deriveTypeSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"},
					Join.INNER_JOIN));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			if (derivedCriteria != null) {
				subSelectQuery.setCriteria(derivedCriteria);
			}
			subSelectQuery.addSelectColumn(resIdCol);
			Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
			Column encStatusMinCol = encCol.minimum();
			Column encStatusMaxCol = encCol.maximum();
			subSelectQuery.addSelectColumn(encStatusMinCol);
			encStatusMinCol.setColumnAlias(encMinColAlias);
			subSelectQuery.addSelectColumn(encStatusMaxCol);
			encStatusMaxCol.setColumnAlias(encMaxColAlias);
			criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMinColAlias), BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMaxColAlias), BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			
			List grpList = new ArrayList<>();
			grpList.add(resIdCol);
			subSelectQuery.setGroupByClause(new GroupByClause(grpList));
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			selectQuery.addJoin(
					new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
							Join.INNER_JOIN));
			selectQuery.setCriteria(criteria);
			encWithOutTPMCount = DBUtil.getRecordCount(selectQuery);
		}catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return encWithOutTPMCount;
	}

	/**
	 * Counts all eligible computers, without requiring BitLocker to be available.
	 */
	@Override
	public Long getAllComputerCount(Long customerID, Long techID) {
		return getAllComputerCount(customerID, techID, false);
	}

	/**
	 * Counts managed computers of the customer with OS_PLATFORM 1 and a SecurityManagedResource
	 * row. Unless the All_Managed_Computer role is held, only the technician's mapped computers
	 * count. When onlyBitLockerAvailable is true, only computers whose BLMResourceDetail row is
	 * marked available are counted. Errors give 0.
	 */
	@Override
	public Long getAllComputerCount(Long customerID, Long techID, boolean onlyBitLockerAvailable) {
		String sourceMethod = "getAllComputerCount";
		long count = 0;
		Criteria criteria = null;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked {2}", new Object[]{sourceClass, sourceMethod, onlyBitLockerAvailable});
			SelectQuery totalCountSq = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			totalCountSq.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				totalCountSq.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}

			// This inner join is added before getAllBitLockerResourceQuery, which then finds
			// BLMResourceDetail present and skips its own left join; the order of these two steps
			// matters.
			if(onlyBitLockerAvailable) {
				Criteria blmResourceCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), QueryConstants.EQUAL);
				blmResourceCriteria = blmResourceCriteria.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
				totalCountSq.addJoin(new Join("ManagedComputer","BLMResourceDetail", blmResourceCriteria, Join.INNER_JOIN));
			}

			totalCountSq =getAllBitLockerResourceQuery(totalCountSq);

			totalCountSq.setCriteria(criteria);
			// The count goes through DBUtil.getRecordActualCount on
			// SecurityManagedResource.RESOURCE_ID rather than through a selected count column.
			count = DBUtil.getRecordActualCount(totalCountSq, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Exception : ", e);
		}

		return count;
	}


	/**
	 * Counts managed computers of the customer with OS_PLATFORM 1 that have any ResourcePolicy row
	 * whose POLICY_ID has a BitLockerMgmtPolicy row. The Policy table itself is not joined. Role
	 * restriction and error handling follow getAllComputerCount.
	 */
	@Override
	public Long getComputerCountWithPolicy(Long customerID, Long techID) {
		String sourceMethod = "getComputerCountWithPolicy";
		long count = 0;
		Criteria criteria = null;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			SelectQuery totalCountSq = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			totalCountSq.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("Resource", "ResourcePolicy",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ResourcePolicy","BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));

			totalCountSq = getAllBitLockerResourceQuery(totalCountSq);
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				totalCountSq.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}
			totalCountSq.setCriteria(criteria);
			count = DBUtil.getRecordActualCount(totalCountSq, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Exception : ", e);
		}

		return count;
	}

	/**
	 * Returns the Resource id with any BLMResourceDetail and BLMResourceDetailsExtension rows for
	 * one resource of the customer. The DataObject is empty when the resource belongs to another
	 * customer, and errors are logged and rethrown.
	 */
	@Override
	public DataObject getBitLockerResourceDetails(Long resourceID, Long customerID) throws DataAccessException {
		DataObject dataObject = null;
		String sourceMethod = "getBitLockerResourceDetails";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		try {
			Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("Resource", "BLMResourceDetailsExtension", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BLMResourceDetail", "*"));
			selectQuery.addSelectColumn(Column.getColumn("BLMResourceDetailsExtension", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Data Exception : ", e);
			throw e;
		}

		return dataObject;
	}

	/**
	 * Counts managed computers of the customer with OS_PLATFORM 1 whose BLMResourceDetail row is
	 * marked not available and whose BitLocker agent add-on has STATUS 1. Users without
	 * All_Managed_Computer see only their mapped computers. Errors give 0.
	 */
	@Override
	public Long getBitLockerUnAvailableComputerCount(Long customerID, Long techID) {
		long count = 0;
		Criteria criteria = null;
		String sourceMethod = "getBitLockerUnAvailableComputerCount";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// Computer is already joined when the helper is called, so it adds no Computer join of
			// its own; the OS_PLATFORM condition comes from the criteria below.
			selectQuery = getBitLockerInstalledAndAvailableQuery(selectQuery, false);
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));

			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				selectQuery.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}
			selectQuery.setCriteria(criteria);
			count = DBUtil.getRecordActualCount(selectQuery, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {

			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Data Exception : ", e);
		}

		return count;
	}

	/**
	 * Adds the joins that limit a ManagedComputer query to Windows computers with an active
	 * BitLocker agent component and the given BitLocker availability.
	 */
	@Override
	public SelectQuery getBitLockerInstalledAndAvailableQuery(SelectQuery selectQuery, boolean isAvailable) {

		// All checks run before any join is added, so each addition is decided against the
		// caller's original tables. Nothing is added unless ManagedComputer is present. A table
		// already present is left as it is. When BLMResourceDetail or UESAgentStatusToResource is
		// already joined, the isAvailable, STATUS 1 and BitLocker add-on conditions are therefore
		// not applied.
		boolean managedResourceTableCheck = selectQuery.getTableList().contains(new Table("ManagedComputer"));
		boolean securityManagedResourceTableCheck = selectQuery.getTableList().contains(new Table("SecurityManagedResource"));
		boolean uesAgentStatusTableCheck = selectQuery.getTableList().contains(new Table("UESAgentStatusToResource"));
		boolean blmResourceDetailTableCheck = selectQuery.getTableList().contains(new Table("BLMResourceDetail"));
		boolean computerTableCheck = selectQuery.getTableList().contains(new Table("Computer"));
		
		if(managedResourceTableCheck) {
			if(!securityManagedResourceTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			}

			if(!blmResourceDetailTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetail","IS_AVAILABLE"), isAvailable, QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetail", criteria, Join.INNER_JOIN));
			}

			if(!computerTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
		 		criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),  1, QueryConstants.EQUAL));
		 		selectQuery.addJoin(new Join("ManagedComputer", "Computer" , criteria, Join.INNER_JOIN));

			}
			if (!uesAgentStatusTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("UESAgentStatusToResource", "RESOURCE_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("UESAgentStatusToResource", "STATUS"), 1, QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("ManagedComputer", "UESAgentStatusToResource", criteria, Join.INNER_JOIN));

				Criteria addonCriteria = new Criteria(Column.getColumn("UESAgentStatusToResource", "ADD_ON_ID"), Column.getColumn("AddOns", "ADD_ON_ID"), QueryConstants.EQUAL);
				addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "BitLocker", QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("UESAgentStatusToResource", "AddOns", addonCriteria, Join.INNER_JOIN));
			}

		}
		return selectQuery;
	}
	
	/**
	 * Static helper, also used by the counts here, that adds BitLocker detail tables to a query
	 * built on ManagedComputer. Unlike getBitLockerInstalledAndAvailableQuery, it left-joins
	 * BLMResourceDetail and BLMResourceDetailsExtension, so computers without those rows stay.
	 * Agent data comes from a left-joined derived table. SecurityManagedResource and Computer, the
	 * latter with OS_PLATFORM 1, are inner-joined. Nothing is added when ManagedComputer is
	 * absent.
	 */
	public static SelectQuery getAllBitLockerResourceQuery(SelectQuery selectQuery) {

		boolean managedResourceTableCheck = selectQuery.getTableList()              .contains(new Table("ManagedComputer"));
		boolean securityManagedResourceTableCheck = selectQuery.getTableList() .contains(new Table("SecurityManagedResource"));
		boolean uesAgentStatusTableCheck = selectQuery.getTableList()            .contains(new Table("UESAgentStatusToResource"));
		boolean blmResourceDetailTableCheck  = selectQuery.getTableList()        .contains(new Table("BLMResourceDetail"));
		boolean blmResourceDetailsExtTableCheck  = selectQuery.getTableList()    .contains(new Table("BLMResourceDetailsExtension"));
		boolean computerTableCheck  = selectQuery.getTableList()                 .contains(new Table("Computer"));
		boolean uesComponentSubQueryCheck = selectQuery.getDerivedTables().contains("uesComponentSubQuery");
		
		if(managedResourceTableCheck) {
			if(!securityManagedResourceTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			}

			if(!blmResourceDetailTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetail", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			
			if(!blmResourceDetailsExtTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetailsExtension", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}

			if(!computerTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
		 		criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),  1, QueryConstants.EQUAL));
		 		selectQuery.addJoin(new Join("ManagedComputer", "Computer" , criteria, Join.INNER_JOIN));

			}
			
			// The derived table is added unless both the agent table and a derived table named
			// uesComponentSubQuery are already in the query.
			if (!uesAgentStatusTableCheck || !uesComponentSubQueryCheck) {
				String uesStatusAlias = "UES_STATUS";
				String uesRemarksAlias = "UES_REMARKS";
				String uesVersionAlias = "UES_VERSION";
				String uesDerivedQueryName = "uesComponentSubQuery";
				SelectQuery subSelectQuery = new SelectQueryImpl(
						Table.getTable("UESAgentStatusToResource"));
				subSelectQuery.addJoin(new Join("UESAgentStatusToResource",
						"AddOns", new String[] { "ADD_ON_ID" },
						new String[] { "ADD_ON_ID" }, Join.INNER_JOIN));

				// Only agent rows of the add-on named BitLocker enter the subquery. Its STATUS,
				// REMARKS and AGENT_VERSION are exposed as UES_STATUS, UES_REMARKS and
				// UES_VERSION.
				Criteria addonCriteria = new Criteria(
						Column.getColumn("AddOns", "ADD_ON_NAME"),
						"BitLocker", QueryConstants.EQUAL);
				subSelectQuery.setCriteria(addonCriteria);
				Column resIdCol = Column.getColumn("UESAgentStatusToResource",
						"RESOURCE_ID");
				subSelectQuery.addSelectColumn(resIdCol);
				Column uesStatusCol = new Column("UESAgentStatusToResource",
						"STATUS");
				subSelectQuery.addSelectColumn(uesStatusCol);
				uesStatusCol.setColumnAlias(uesStatusAlias);
				Column uesRemarksCol = new Column("UESAgentStatusToResource",
						"REMARKS");
				subSelectQuery.addSelectColumn(uesRemarksCol);
				uesRemarksCol.setColumnAlias(uesRemarksAlias);

				Column uesVersionCol = new Column("UESAgentStatusToResource",
						"AGENT_VERSION");
				subSelectQuery.addSelectColumn(uesVersionCol);
				uesVersionCol.setColumnAlias(uesVersionAlias);

				DerivedTable uesDerivedTable = new DerivedTable(uesDerivedQueryName, subSelectQuery);

				// The left join keeps computers with no BitLocker agent row, leaving the UES
				// columns null.
				selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), uesDerivedTable,
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
						Join.LEFT_JOIN));

			}
			
			
		}
		
		return selectQuery;
	}


	/**
	 * Counts scoped managed computers by prerequisite status. STATUS_UNKNOWN also matches a null
	 * status, which covers computers with no extension row; COMPATIBLE and INCOMPATIBLE match
	 * exactly. An unlisted status leaves the criteria null, so setScopeCriteria alone filters and
	 * every scoped computer is counted. A null status fails on unboxing and, like any error, gives
	 * 0.
	 */
	@Override
	public Long getPrerequisitesFailedComputersCount(Long customerId, Long loginID, Integer prerequisiteStatus) {
		String sourceMethod = "getPrerequisitesFailedComputersCount";
		logger.logp(Level.INFO, sourceClass, sourceMethod, "invoked");
		long count = 0;
		Criteria criteria = null;
		try {
			SelectQuery selectQuery = getPrerequisitesQuery();
			switch (prerequisiteStatus) {
				case BLMConstants.STATUS_UNKNOWN -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), BLMConstants.STATUS_UNKNOWN, QueryConstants.EQUAL)
							.or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), null, QueryConstants.EQUAL));
				case BLMConstants.COMPATIBLE -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), BLMConstants.COMPATIBLE, QueryConstants.EQUAL);
				case BLMConstants.INCOMPATIBLE -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), BLMConstants.INCOMPATIBLE, QueryConstants.EQUAL);
				default -> { }
			}

			// The status criteria must be set before setScopeCriteria, which ANDs its conditions
			// onto whatever the query already holds.
			selectQuery.setCriteria(criteria);
			selectQuery = setScopeCriteria(selectQuery, customerId, loginID);
			count = DBUtil.getRecordActualCount(selectQuery, "Resource", "RESOURCE_ID");
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to fetch the Count", ex);
		}
		return count;
	}


	/**
	 * Counts scoped computers whose prerequisite status is COMPATIBLE and that have no
	 * ResourcePolicy row for any policy of type BitLocker; the subquery checks only the policy
	 * type. Errors give 0.
	 */
	@Override
	public Long getComputersAvailableForEncryptionCount(Long customerId, Long loginID) {
		String sourceMethod = "getComputersAvailableForEncryptionCount";
		logger.logp(Level.INFO, sourceClass, sourceMethod, "invoked");
		long count = 0;
		try {
			SelectQuery selectQuery = getPrerequisitesQuery();
			Criteria criteria = new Criteria(new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), BLMConstants.COMPATIBLE, QueryConstants.EQUAL);
			String derivedQueryName = "PolicyCountSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
			subSelectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
			Criteria policyCriteria = new Criteria(Column.getColumn( "Policy",  "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
			subSelectQuery.setCriteria(policyCriteria);
			Column resIdCol = Column.getColumn("ResourcePolicy", "RESOURCE_ID");
			subSelectQuery.addSelectColumn(resIdCol);
			List grpList = new ArrayList();
			grpList.add(resIdCol);
			// Grouping by resource gives the derived table at most one row per resource, so the
			// left join cannot multiply computers.
			subSelectQuery.setGroupByClause(new GroupByClause(grpList));

			// Left join on resources that already have a BitLocker policy, then keep only those without one
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

			criteria = criteria.and(new Criteria(Column.getColumn("PolicyCountSubQuery", "RESOURCE_ID"), null, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			selectQuery = setScopeCriteria(selectQuery, customerId, loginID);

			count = DBUtil.getRecordActualCount(selectQuery, "Resource", "RESOURCE_ID");

		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to fetch the Count", ex);
		}
		return count;
	}

    @Override
    public SelectQuery getPrerequisitesQuery() {
        // Base query shared by the prerequisite counts and details. It carries no criteria or
        // select columns; callers add those.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // Inner joins drop computers lacking a Resource, Computer or
        // SecurityManagedResource row.
        selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // The left join keeps managed computers with no extension row; the status filter
        // applied later still excludes them from counts.
        selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetailsExtension", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        return selectQuery;
    }

    @Override
    public SelectQuery setScopeCriteria(SelectQuery selectQuery, Long customerId, Long loginID) {
        // Only OS_PLATFORM 1 machines within the caller's scope are kept.
        Criteria osCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL);
        // The scope criteria come from SoMCoreUtil and are always added.
        Criteria scopeCriteria = SoMCoreUtil.getInstance().getScopeCriteria();
        osCriteria = osCriteria.and(scopeCriteria);
        Criteria custCriteria = null;
        if (customerId != null && customerId > 0) {
            custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            osCriteria = osCriteria.and(custCriteria);
        }
        // Existing criteria are kept and ANDed with the new ones, so callers set their own filter
        // first.
        Criteria existingCriteria = selectQuery.getCriteria();
        if (existingCriteria != null) {
            existingCriteria = existingCriteria.and(osCriteria);
        } else {
            existingCriteria = osCriteria;
        }
        selectQuery.setCriteria(existingCriteria);
        // Role-based filtering through custom groups is applied only for a positive loginID; a
        // null or 0 login sees the whole scope.
        if (loginID != null && loginID > 0) {
            selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginID);
        }
        return selectQuery;
    }

    /**
     * Returns the number of INCOMPATIBLE computers in scope together with a breakdown by cause,
     * computed in one aggregate row. Each cause is a CASE that yields 1 when its condition holds,
     * and the sum counts the failing computers of that cause. Errors are logged and the wrapper
     * comes back without a bean list.
     */
    @Override
    public BLMPrerequisitesWrapperBean getPrerequisiteDetails(Long customerId, Long loginID) {
        String sourceMethod = "getPrerequisiteDetails";
        BLMPrerequisitesWrapperBean blmPrerequisitesWrapperBean = new BLMPrerequisitesWrapperBean();
        ArrayList<BLMPrerequisitesBean> blmPrerequisitesBeans = new ArrayList<BLMPrerequisitesBean>();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Criteria criteria = null;
        logger.logp(Level.INFO, sourceClass, sourceMethod, "invoked");
        try {
            BitLockerBeanUtil bitLockerBeanUtil = new BitLockerBeanUtil();
            SelectQuery query = getPrerequisitesQuery();
            criteria = new Criteria(new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), BLMConstants.INCOMPATIBLE, QueryConstants.EQUAL);

            // COUNT of PREREQUISITE_STATUS counts only non-null values; with the INCOMPATIBLE
            // filter, every counted row has one.
            Column countColumn = new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS").count();
            countColumn.setColumnAlias("total_Count");

            CaseExpression blmUnavailableExp = new CaseExpression("blm_Unavailable");
            // Both BLM_UNAVAILABLE and STATUS_UNKNOWN in OS_SUPPORT count as unavailable.
            Criteria blmUnavailableCrit = new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), BLMConstants.BLM_UNAVAILABLE, QueryConstants.EQUAL).or(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), BLMConstants.STATUS_UNKNOWN, QueryConstants.EQUAL));
            blmUnavailableExp.addWhen(blmUnavailableCrit, 1);
            Column blm_UnavailableCol = blmUnavailableExp.summation();
            blm_UnavailableCol.setColumnAlias("blm_Unavailable_Sum");

            CaseExpression blmDisabledExp = new CaseExpression("blm_Disabled");
            blmDisabledExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), BLMConstants.BLM_DISABLED, QueryConstants.EQUAL), 1);
            Column blm_DisabledCol = blmDisabledExp.summation();
            blm_DisabledCol.setColumnAlias("blm_Disabled_Sum");

            CaseExpression wmiFailureExp = new CaseExpression("wmi_Failure");
            wmiFailureExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), BLMConstants.WMI_FAILURE, QueryConstants.EQUAL), 1);
            Column wmiFailureCol = wmiFailureExp.summation();
            wmiFailureCol.setColumnAlias("wmi_Failure_Sum");


            CaseExpression tpmOwnExp = new CaseExpression("tpm_Issue");
            tpmOwnExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_INCOMPATIBLE, QueryConstants.EQUAL), 1);
            Column tpm_OwnershipCol = tpmOwnExp.summation();
            tpm_OwnershipCol.setColumnAlias("tpm_Issue_Sum");

            CaseExpression gpoMismatchExp = new CaseExpression("gpo_Mismatch");
            gpoMismatchExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "GPO_SUPPORT"), BLMConstants.GPO_INCOMPATIBLE, QueryConstants.EQUAL), 1);
            Column gpoMismatchCol = gpoMismatchExp.summation();
            gpoMismatchCol.setColumnAlias("gpo_Mismatch_Sum");

            CaseExpression biosIssueExp = new CaseExpression("bios_Issue");
            // A machine with TPM status 1 or 2 and BIOS type not equal to 2 is
            // counted here; TPM status 2 is also counted in tpm_Issue_Sum, so categories may
            // overlap.
            Criteria biosCriteria = (new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_AVAILABLE, QueryConstants.EQUAL).or(new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_INCOMPATIBLE, QueryConstants.EQUAL))).and(new Criteria(new Column("BLMResourceDetailsExtension", "BIOS_TYPE"), BLMConstants.UEFI_BIOS_MODE, QueryConstants.NOT_EQUAL));
            // Example: three incompatible computers, two with TPM_STATUS TPM_INCOMPATIBLE and
            // BIOS_TYPE UEFI_BIOS_MODE and one with GPO_SUPPORT GPO_INCOMPATIBLE, give a total of
            // 3, tpm_ownership 2 and gpo_incompatible 1.
            biosIssueExp.addWhen(biosCriteria, 1);
            Column biosIssueCol = biosIssueExp.summation();
            biosIssueCol.setColumnAlias("bios_Issue_Sum");

            query.setCriteria(criteria);
            query = setScopeCriteria(query, customerId, loginID);
            query.addSelectColumn(countColumn);
            query.addSelectColumn(tpm_OwnershipCol);
            query.addSelectColumn(blm_UnavailableCol);
            query.addSelectColumn(blm_DisabledCol);
            query.addSelectColumn(wmiFailureCol);
            query.addSelectColumn(gpoMismatchCol);
            query.addSelectColumn(biosIssueCol);
            RelationalAPI.getInstance().getSelectSQL(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // Only the single aggregate row is read. COUNT returns 0 over no rows but each SUM
            // returns null, so with no incompatible computer the total is 0 and no cause bean is
            // added.
            if (ds.next()) {
                blmPrerequisitesWrapperBean.setTotalPrerequisitesFailedMachineCount(ds.getValue("total_Count") != null ? Long.parseLong(ds.getValue("total_Count").toString()) : 0);
                if (ds.getValue("total_Count") != null) {
                    // The CASE expressions have no else branch, so a cause matched by no row sums
                    // to null and is omitted rather than listed as 0. Beans are added in a fixed
                    // order: disabled, WMI, TPM, BIOS, GPO, unavailable.
                    if(ds.getValue("blm_Disabled_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("bitlocker_disabled", Long.parseLong(ds.getValue("blm_Disabled_Sum").toString())));
                    }
                    if(ds.getValue("wmi_Failure_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("wmi_failed", Long.parseLong(ds.getValue("wmi_Failure_Sum").toString())));
                    }
                    if(ds.getValue("tpm_Issue_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("tpm_ownership", Long.parseLong(ds.getValue("tpm_Issue_Sum").toString())));
                    }
                    if(ds.getValue("bios_Issue_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("bios_mode_incompatible", Long.parseLong(ds.getValue("bios_Issue_Sum").toString())));
                    }
                    if(ds.getValue("gpo_Mismatch_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("gpo_incompatible", Long.parseLong(ds.getValue("gpo_Mismatch_Sum").toString())));
                    }
                    if(ds.getValue("blm_Unavailable_Sum") != null) {
                        blmPrerequisitesBeans.add(bitLockerBeanUtil.fillPrerequisitesData("bitlocker_unavailable", Long.parseLong(ds.getValue("blm_Unavailable_Sum").toString())));
                    }
                }
            }
            ds.close();
            blmPrerequisitesWrapperBean.setBlmPrerequisitesBeans(blmPrerequisitesBeans);
        } catch (Exception e) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
                logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception", ex);
            }
        }
        return blmPrerequisitesWrapperBean;
    }

    /**
     * Stamps the current time into RESOURCE_REMOVED_TIME and CREATED_TIME of audit and live
     * recovery key rows. With a resource id list it targets keys of those resources; with null it
     * targets rows whose ManagedComputer row is missing. A non-null customerID narrows both
     * updates to that customer. The audit table is updated first, then the live one, and errors
     * are only logged.
     */
    @Override
    public void updateResRemovedTimeForRecKey(Long customerID, List<Long> resourceID){
        String sourceMethod = "UpdateResRemovedTimeForRecKey";
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
            Criteria recKeyAuditCrit = null;
            Criteria recKeydetailCrit = null;
            Long resRemovedTime = System.currentTimeMillis();

            UpdateQuery recKeyAuditQuery = new UpdateQueryImpl("BLMRecoveryKeyDetailAudit");
            recKeyAuditQuery.addJoin(new Join("BLMRecoveryKeyDetailAudit", "ManagedComputer", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            recKeyAuditQuery.setUpdateColumn("RESOURCE_REMOVED_TIME", resRemovedTime);

            UpdateQuery recKeyDetailQuery = new UpdateQueryImpl("BLMRecoveryKeyDetail");
            recKeyDetailQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"},
                    new String[]{"BLD2KPT_ID"}, Join.INNER_JOIN));
            recKeyDetailQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"},
                    new String[]{"BLD_ID"}, Join.INNER_JOIN));
            // The live key table reaches ManagedComputer through the mapping and the drive. The
            // left join lets the null check below find drives whose computer row is gone.
            recKeyDetailQuery.addJoin(new Join("BitLockerDrive", "ManagedComputer", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            recKeyDetailQuery.setUpdateColumn("RESOURCE_REMOVED_TIME", resRemovedTime);

            if (resRemovedTime > 0) {
                recKeyAuditQuery.setUpdateColumn("CREATED_TIME", resRemovedTime);
                recKeyDetailQuery.setUpdateColumn("CREATED_TIME", resRemovedTime);
            }

            if (resourceID != null) {
                // Both updates take the same resource list, matched on the audit table's own
                // RESOURCE_ID and on the drive's RESOURCE_ID.
                recKeyAuditCrit = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"), resourceID.toArray(), QueryConstants.IN);
                recKeydetailCrit = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceID.toArray(), QueryConstants.IN);
            } else {
                // Rows whose resource no longer exists in ManagedComputer
                recKeyAuditCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
                recKeydetailCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            }
            if (customerID != null) {
                recKeyAuditCrit = recKeyAuditCrit.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                recKeydetailCrit = recKeydetailCrit.and(new Criteria(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }

            if (recKeydetailCrit != null) {
                recKeyAuditQuery.setCriteria(recKeyAuditCrit);
                recKeyDetailQuery.setCriteria(recKeydetailCrit);
                DataAccess.update(recKeyAuditQuery);
                DataAccess.update(recKeyDetailQuery);
            } else {
                throw new Exception(" Both resourceID and customerId are null");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider : UpdateResRemovedTimeForRecKey :: Exception while forming response", e);
        }
    }

    /**
     * Returns a JSON string with Enabled and Disabled counts of recovery key retention, or null on
     * error. A null or negative customerID counts over every customer from the database; zero or
     * more counts only that customer.
     */
    @Override
    public String getRecKeyRetentionCount(Long customerID){
        String sourceMethod = "getRecKeyRetentionCount";
        String response = null;
        List<Long> customerIds = new ArrayList<>();
        int trueCount = 0;
        int falseCount = 0;
        customerIds.add(customerID);
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
            // customerIds starts as the single given id and is replaced by all customer ids only
            // in this branch.
            if (customerID == null || customerID < 0) {
                customerIds = Arrays.asList(CustomerInfoUtil.getInstance().getCustomerIdsFromDB());
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UESParams"));
            // LIKE with a trailing % matches every parameter name that starts with
            // RETAIN_RECOVERYKEY_ENABLED, i.e. one row per customer suffix.
            Criteria criteria = new Criteria(Column.getColumn("UESParams", "PARAM_NAME"), "RETAIN_RECOVERYKEY_ENABLED%", QueryConstants.LIKE);
            criteria = criteria.and(new Criteria(Column.getColumn("UESParams", "PARAM_VALUE"), "false", QueryConstants.EQUAL));
            // A single customer counts only its own parameter, stored under the customer suffix.
            if (customerID != null && customerID >= 0) {
                // Example for customer 7: a RETAIN_RECOVERYKEY_ENABLED_7 row with value false
                // gives Enabled 0, Disabled 1; no such row gives Enabled 1, Disabled 0.
                criteria = criteria.and(new Criteria(Column.getColumn("UESParams", "PARAM_NAME"), "RETAIN_RECOVERYKEY_ENABLED_" + customerID, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("UESParams", "PARAM_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("UESParams", "PARAM_VALUE"));
            falseCount = DBUtil.getRecordCount(selectQuery);
            // Enabled is inferred as customer count minus customers explicitly set to "false", so
            // customers with no RETAIN_RECOVERYKEY_ENABLED row count as enabled. Example: 5
            // customers and 2 "false" rows give Enabled 3, Disabled 2.
            trueCount = customerIds.size() - falseCount;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Enabled", trueCount);
            jsonObject.put("Disabled", falseCount);
            response = jsonObject.toString();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider : getRecKeyRetentionCount :: Exception while forming response", e);
        }
        return response;
    }

    /**
     * Groups the available protectors of several drives by BLD_ID, each entry a map of KPT_ID
     * under id and its name under name. Drives with no protectors get no key. Errors are logged at
     * INFO and the map built so far is returned.
     */
    @Override
    public MultivaluedHashMap<Long, HashMap> getBitLockerDriveAvailableKeyProtectorID(List driveIds) {
        String sourceMethod = "getBitLockerDriveAvailableKeyProtectorID";
        logger.log(Level.INFO, "Invoked :: ", sourceMethod);
        MultivaluedHashMap<Long, HashMap> driveKeyProtectors = new MultivaluedHashMap<>();
        // The criteria are built before the try, so a null list throws here and propagates instead
        // of being logged.
        Criteria criteria = new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), driveIds.toArray(), QueryConstants.IN);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "BLD_ID"));
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "KPT_ID"));
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "AVAILABLE_KEY_PROTECTOR_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("BLMAvailableKeyProtector");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long bldId = (Long) row.get("BLD_ID");
                    HashMap keyProtector = new HashMap();
                    int id = (Integer) row.get("KPT_ID");
                    String name = BitLockerBeanUtil.getKeyProtectorType(id);
                    keyProtector.put("id", id);
                    keyProtector.put("name", name);
                    driveKeyProtectors.add(bldId, keyProtector);
                }
            }
        }catch (Exception ex) {
            logger.log(Level.INFO, "Exception occurred while getting BitLockerDriveAvailableKeyProtectorID::", ex);
        }
        return driveKeyProtectors;
    }

    @Override
    public Boolean isPolicyApplied(Long resourceID, Long customerId, int actionMethod) {
        // Returns true when the resource has a ResourcePolicy row for a published, non-deleted
        // policy of the customer whose BitLockerMgmtPolicy row has the given ACTION. Any error
        // gives false.
        String sourceMethod = "isPolicyApplied";
        try {
            //Resource is associated with a policy of the given action that is not deleted
            Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL); // getting deleted information of the policy
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("BitLockerMgmtPolicy", "ACTION"), actionMethod, QueryConstants.EQUAL)); // get only the required action method
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)); // customerId for which the policy is applied
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)); // Resource of context

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            selectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"));
            selectQuery.setCriteria(policyCriteria);
            DataObject policyAppliedDO = SyMUtil.getPersistence().get(selectQuery);
            return !policyAppliedDO.isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            return false;
        }
    }
}
