package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedHashMap;
import org.json.JSONObject;

public class BitLockerDataProvider implements IBitLockerDataProvider {

    private static String sourceClass = BitLockerDataProvider.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");

    @Override
    public SelectQuery getPrerequisitesQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // Inner joins (type 2) drop computers lacking a Resource, Computer or
        // SecurityManagedResource row.
        selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        // Left join (type 1) keeps managed computers with no extension row; the status filter
        // applied later still excludes them from counts.
        selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetailsExtension", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
        return selectQuery;
    }

    @Override
    public SelectQuery setScopeCriteria(SelectQuery selectQuery, Long customerId, Long loginID) {
        // Comparator 0 is equality; only OS_PLATFORM 1 machines within the caller's scope are
        // kept.
        Criteria osCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(1), 0);
        Criteria scopeCriteria = SoMCoreUtil.getInstance().getScopeCriteria();
        osCriteria = osCriteria.and(scopeCriteria);
        Criteria custCriteria = null;
        // A null or non-positive customer id skips the customer filter and spans all customers.
        if (customerId != null && customerId > 0) {
            custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);
            osCriteria = osCriteria.and(custCriteria);
        }
        Criteria existingCriteria = selectQuery.getCriteria();
        if (existingCriteria != null) {
            existingCriteria = existingCriteria.and(osCriteria);
        } else {
            existingCriteria = osCriteria;
        }
        selectQuery.setCriteria(existingCriteria);
        // The RBCA provider may return a different query object, so the returned reference must be
        // used, not the argument.
        if (loginID != null && loginID > 0) {
            selectQuery = RBCAQueryProvider.getRBCAQueryUsingCG(selectQuery, loginID);
        }
        return selectQuery;
    }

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
            // Restricts the count to machines whose prerequisite status is 2, so every sum below
            // is a subset of total_Count.
            criteria = new Criteria(new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), Integer.valueOf(2), 0);

            Column countColumn = new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS").count();
            countColumn.setColumnAlias("total_Count");

            CaseExpression blmUnavailableExp = new CaseExpression("blm_Unavailable");
            // OS_SUPPORT 3 or 0 both count as unavailable; each matching row adds 1 to the SUM,
            // non-matching rows add null.
            Criteria blmUnavailableCrit = new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), Integer.valueOf(3), 0).or(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), Integer.valueOf(0), 0));
            blmUnavailableExp.addWhen(blmUnavailableCrit, 1);
            Column blm_UnavailableCol = blmUnavailableExp.summation();
            blm_UnavailableCol.setColumnAlias("blm_Unavailable_Sum");

            CaseExpression blmDisabledExp = new CaseExpression("blm_Disabled");
            blmDisabledExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), Integer.valueOf(2), 0), 1);
            Column blm_DisabledCol = blmDisabledExp.summation();
            blm_DisabledCol.setColumnAlias("blm_Disabled_Sum");

            CaseExpression wmiFailureExp = new CaseExpression("wmi_Failure");
            wmiFailureExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "OS_SUPPORT"), Integer.valueOf(4), 0), 1);
            Column wmiFailureCol = wmiFailureExp.summation();
            wmiFailureCol.setColumnAlias("wmi_Failure_Sum");


            CaseExpression tpmOwnExp = new CaseExpression("tpm_Issue");
            tpmOwnExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), Integer.valueOf(2), 0), 1);
            Column tpm_OwnershipCol = tpmOwnExp.summation();
            tpm_OwnershipCol.setColumnAlias("tpm_Issue_Sum");

            CaseExpression gpoMismatchExp = new CaseExpression("gpo_Mismatch");
            gpoMismatchExp.addWhen(new Criteria(new Column("BLMResourceDetailsExtension", "GPO_SUPPORT"), Integer.valueOf(2), 0), 1);
            Column gpoMismatchCol = gpoMismatchExp.summation();
            gpoMismatchCol.setColumnAlias("gpo_Mismatch_Sum");

            CaseExpression biosIssueExp = new CaseExpression("bios_Issue");
            // A machine with TPM status 1 or 2 and BIOS type not equal to 2 (comparator 1) is
            // counted here; TPM status 2 is also counted in tpm_Issue_Sum, so categories may
            // overlap.
            Criteria biosCriteria = (new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), Integer.valueOf(1), 0).or(new Criteria(new Column("BLMResourceDetailsExtension", "TPM_STATUS"), Integer.valueOf(2), 0))).and(new Criteria(new Column("BLMResourceDetailsExtension", "BIOS_TYPE"), Integer.valueOf(2), 1));
            biosIssueExp.addWhen(biosCriteria, 1);
            Column biosIssueCol = biosIssueExp.summation();
            biosIssueCol.setColumnAlias("bios_Issue_Sum");

            // Must precede setScopeCriteria, which ANDs onto whatever criteria the query already
            // holds; setting it afterwards would discard the OS, scope and customer filters.
            query.setCriteria(criteria);
            query = setScopeCriteria(query, customerId, loginID);
            query.addSelectColumn(countColumn);
            query.addSelectColumn(tpm_OwnershipCol);
            query.addSelectColumn(blm_UnavailableCol);
            query.addSelectColumn(blm_DisabledCol);
            query.addSelectColumn(wmiFailureCol);
            query.addSelectColumn(gpoMismatchCol);
            query.addSelectColumn(biosIssueCol);
            // The generated SQL is discarded; only the executeQuery below runs the query.
            RelationalAPI.getInstance().getSelectSQL(query);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // The query has no group-by, so it yields at most one aggregate row; each *_Sum is
            // null when no machine matched its CASE, and that category is then left out of the
            // list.
            if (ds.next()) {
                // COUNT over PREREQUISITE_STATUS counts only non-null values, which after the
                // status-2 filter equals the number of failing machines in scope.
                blmPrerequisitesWrapperBean.setTotalPrerequisitesFailedMachineCount(ds.getValue("total_Count") != null ? Long.parseLong(ds.getValue("total_Count").toString()) : 0);
                if (ds.getValue("total_Count") != null) {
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
            // Closed again in finally; the second close on an already closed DataSet is expected
            // to be harmless or is caught there.
            ds.close();
            blmPrerequisitesWrapperBean.setBlmPrerequisitesBeans(blmPrerequisitesBeans);
        } catch (Exception e) {
            // On failure the wrapper is returned without its bean list set, and the failed count
            // keeps its default.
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
                    new String[]{"RESOURCE_ID"}, 1));
            recKeyAuditQuery.setUpdateColumn("RESOURCE_REMOVED_TIME", resRemovedTime);

            UpdateQuery recKeyDetailQuery = new UpdateQueryImpl("BLMRecoveryKeyDetail");
            recKeyDetailQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"},
                    new String[]{"BLD2KPT_ID"}, 2));
            recKeyDetailQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"},
                    new String[]{"BLD_ID"}, 2));
            recKeyDetailQuery.addJoin(new Join("BitLockerDrive", "ManagedComputer", new String[]{"RESOURCE_ID"},
                    new String[]{"RESOURCE_ID"}, 1));
            recKeyDetailQuery.setUpdateColumn("RESOURCE_REMOVED_TIME", resRemovedTime);

            // currentTimeMillis is positive on any sane clock, so CREATED_TIME is always
            // overwritten with the same value as RESOURCE_REMOVED_TIME.
            if (resRemovedTime > 0) {
                recKeyAuditQuery.setUpdateColumn("CREATED_TIME", resRemovedTime);
                recKeyDetailQuery.setUpdateColumn("CREATED_TIME", resRemovedTime);
            }

            if (resourceID != null) {
                // An empty list gives an IN over no values; a non-null list always takes
                // precedence over the orphan-row lookup below.
                recKeyAuditCrit = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"), resourceID.toArray(), 8);
                recKeydetailCrit = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), resourceID.toArray(), 8);
            } else {
                // Rows whose resource no longer exists in ManagedComputer
                recKeyAuditCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, 0);
                recKeydetailCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), null, 0);
            }
            // Only the supplied customer is narrowed; with a null customer every matched row
            // across all customers gets the removal time.
            if (customerID != null) {
                recKeyAuditCrit = recKeyAuditCrit.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "CUSTOMER_ID"), customerID, 0));
                recKeydetailCrit = recKeydetailCrit.and(new Criteria(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"), customerID, 0));
            }

            // recKeydetailCrit is set on both branches above, so it is never null here and the
            // exception branch cannot be reached; both tables are updated in one pass.
            if (recKeydetailCrit != null) {
                recKeyAuditQuery.setCriteria(recKeyAuditCrit);
                recKeyDetailQuery.setCriteria(recKeydetailCrit);
                // Both updates run one after the other with no shared transaction shown; if the
                // second throws, the audit rows keep the new time and the detail rows do not.
                DataAccess.update(recKeyAuditQuery);
                DataAccess.update(recKeyDetailQuery);
            } else {
                throw new Exception(" Both resourceID and customerId are null");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider : UpdateResRemovedTimeForRecKey :: Exception while forming response", e);
        }
    }

    @Override
    public String getRecKeyRetentionCount(Long customerID){
        String sourceMethod = "getRecKeyRetentionCount";
        String response = null;
        List<Long> arrList = new ArrayList<>();
        int trueCount = 0;
        int falseCount = 0;
        arrList.add(customerID);
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
            // A null or negative id means all customers; note that 0 keeps the single-entry list.
            if (customerID == null || customerID < 0) {
                arrList = Arrays.asList(CustomerInfoUtil.getInstance().getCustomerIdsFromDB());
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UESParams"));
            // Comparator 2 with a trailing % matches every parameter name that starts with
            // RETAIN_RECOVERYKEY_ENABLED, i.e. one row per customer suffix.
            Criteria criteria = new Criteria(Column.getColumn("UESParams", "PARAM_NAME"), "RETAIN_RECOVERYKEY_ENABLED%", 2);
            criteria = criteria.and(new Criteria(Column.getColumn("UESParams", "PARAM_VALUE"), "false", 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("UESParams", "PARAM_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("UESParams", "PARAM_VALUE"));
            // The count is not narrowed to arrList, so for a single customer it still counts
            // "false" rows from every customer and Enabled can go negative.
            falseCount = DBUtil.getRecordCount(selectQuery);
            // Enabled is inferred as customer count minus customers explicitly set to "false", so
            // customers with no RETAIN_RECOVERYKEY_ENABLED row count as enabled. Example: 5
            // customers and 2 "false" rows give Enabled 2... rather 3, Disabled 2.
            trueCount = arrList.size() - falseCount;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Enabled", trueCount);
            jsonObject.put("Disabled", falseCount);
            response = jsonObject.toString();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider : getRecKeyRetentionCount :: Exception while forming response", e);
        }
        // Returns null when any step throws, instead of a JSON string.
        return response;
    }

    @Override
    public MultivaluedHashMap<Long, HashMap> getBitLockerDriveAvailableKeyProtectorID(List driveIds) {
        String sourceMethod = "getBitLockerDriveAvailableKeyProtectorID";
        logger.log(Level.INFO, "Invoked :: ", sourceMethod);
        MultivaluedHashMap<Long, HashMap> driveKeyProtectors = new MultivaluedHashMap<>();
        // A null driveIds throws here, outside the try, and reaches the caller.
        Criteria criteria = new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), driveIds.toArray(), 8);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));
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
                    HashMap hashMap = new HashMap();
                    // Unboxing assumes KPT_ID is a non-null Integer; a different type throws and
                    // ends the loop, logged only at INFO.
                    int id = (Integer) row.get("KPT_ID");
                    String name = BitLockerBeanUtil.getKeyProtectorType(id);
                    hashMap.put("id", id);
                    hashMap.put("name", name);
                    // One drive maps to a list of {id, name} maps, one per available protector
                    // row.
                    driveKeyProtectors.add(bldId, hashMap);
                }
            }
        }catch (Exception ex) {
            logger.log(Level.INFO, "Exception occurred while getting BitLockerDriveAvailableKeyProtectorID::", ex);
        }
        return driveKeyProtectors;
    }

    @Override
    public Boolean isPolicyApplied(Long resourceID, Long customerId, int actionMethod) {
        String sourceMethod = "isPolicyApplied";
        try {
            //Resource is associated with a policy of the given action that is not deleted
            Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, 0); // getting deleted information of the policy
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("BitLockerMgmtPolicy", "ACTION"), actionMethod, 0)); // get only the required action method
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), 0));
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, 0)); // customerId for which the policy is applied
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceID, 0)); // Resource of context

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            selectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, 2));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "RESOURCE_POLICY_ID"));
            selectQuery.setCriteria(policyCriteria);
            DataObject policyAppliedDO = SyMUtil.getPersistence().get(selectQuery);
            // True when at least one non-deleted, status-2 policy with this action is linked to
            // the resource for this customer.
            return !policyAppliedDO.isEmpty();
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
            // Query failures report as "not applied" rather than propagating.
            return false;
        }
    }
}
