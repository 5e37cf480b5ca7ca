/*
 * Builds the data behind the BitLocker dashboard charts. Each public graph method reads custId and
 * techId (or loginId) from a Properties bag, runs one or more queries over managed computers, and
 * turns the counts into a LinkedList of GraphEntry objects with a label, a value, a colour and a
 * drill-down link. Most queries share one scoping pattern: a ManagedComputer status equal to
 * BLMConstants.MANAGED_COMPUTER, a join to SecurityManagedResource, a customer filter when the id
 * is positive, and, for technicians without the All_Managed_Computer role, an inner join to
 * UserResourceMapping on LOGIN_ID. The policy chart first checks whether an all-computer custom
 * group carries an active BitLocker policy, then picks the with-policy computer list, then counts
 * the remaining computers with a NOT IN query. Query failures are logged rather than thrown, so
 * results fall back to empty lists, zero, -1 or null.
 */
package com.me.smp.bitlockermanagement.core.dashboard;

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
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.bitlockermanagement.core.utils.IBitLockerDataProvider;
import com.me.smp.common.dashboard.SMPGraphUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state; every method builds its own queries and opens its own connection, so
 * one instance can serve any number of calls in any order.
 */
public class BLMGraphDataProducer {
    /**
     * Methods log entry at INFO and failures at SEVERE, each message prefixed with the class name
     * and the method name.
     */
    private static final Logger LOGGER = Logger.getLogger("DashboardLogger");
    private static final String SOURCE_CLASS = BLMCountDataProducer.class.getName();
    /**
     * This default form expands policy target groups into their member computers, which is what
     * the per-computer with-policy list needs.
     */
    private SelectQuery getResourceToPolicyRelSelectQuery() {
        return getResourceToPolicyRelSelectQuery(false);
    }

    /**
     * Select query to get resource for policy relationship
     *
     * @return SelectQuery The select query which will have the following table in its FROM Clause
     *         <ul>
     *         <li>Policy</li>
     *         <li>CFGDataToPolicy</li>
     *         <li>CfgDataToCollection</li>
     *         <li>FilterToCollection</li>
     *         <li>FilterToCustomGroupRel</li>
     *         <li>CustomGroup</li>
     *         <li>ManagedComputer</li>
     *         <li>Resource</li>
     *         <li>SecurityManagedResource</li>
     *         </ul>
     */
    private SelectQuery getResourceToPolicyRelSelectQuery(boolean isAllCompCG) {
        String sourceMethod = "getResourceToPolicyRelSelectQuery";
        LOGGER.finest(SOURCE_CLASS + " : " + sourceMethod + "::" + "All Computer CG " + isAllCompCG);

        // The join chain walks from a policy to the custom groups it targets: policy to its config
        // data, config data to collections, collections to filters, and filters to custom groups.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
        query.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CFGDataToPolicy", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "FilterToCustomGroupRel", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCustomGroupRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // For ordinary groups the members are expanded, so Resource rows are member computers.
        // ManagedComputer and SecurityManagedResource are joined only in this branch, so criteria
        // on ManagedComputer columns are valid only when isAllCompCG is false.
        if (!isAllCompCG) {
            query.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomGroupMemberRel", "ManagedComputer", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        } else {
            // In the all-computer form Resource is joined straight to the group, so RESOURCE_ID
            // and CUSTOMER_ID then describe the group's own resource row, not a computer.
            query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        }
        return query;
    }

    /**
     * Criteria for active bitlocker policies
     *
     * @return Criteria
     */
    private Criteria getActiveBitLockerPolicyCriteria() {
        // A policy counts as active only when all three conditions hold: type BitLocker, STATUS 2
        // and not deleted. Both policy-based lookups in this class apply this same filter, so
        // changing it moves both the member list and the all-computer group check.
        Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
        return criteria;
    }

    /**
     * To get the list to managed computer with policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return resourceWithPolicyList
     */
    private List<Long> getMachineWithPolicy(Long customerId, Long techId) {
        // This wrapper always passes isMeTrack as false, so technician scoping applies unless the
        // technician holds the All_Managed_Computer role.
        return getMachineWithPolicy(customerId, techId, false);
    }

    /**
     * To get the list to managed computer with policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return resourceWithPolicyList
     */
    public List<Long> getMachineWithPolicy(Long customerId, Long techId, boolean isMeTrack) {
        String sourceMethod = "getMachineWithPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        // Resource ids are collected in result order. On a query or SQL failure the ids read so
        // far, often none, are returned and the error is only logged.
        List<Long> resourceWithPolicyList = new ArrayList<Long>();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // The default query expands group members, which is why the ManagedComputer and
            // Resource criteria below can refer to member computers.
            SelectQuery query = getResourceToPolicyRelSelectQuery();
            Criteria criteria = getActiveBitLockerPolicyCriteria(); //active policy criteria
            // Only managed computers of RESOURCE_TYPE 1 that are members of a group targeted by an
            // active BitLocker policy qualify.
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
            // A null, zero or negative customer id leaves the customer unfiltered.
            if (customerId != null && customerId > 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            // Scoping is skipped for isMeTrack callers and for technicians in the
            // All_Managed_Computer role. Otherwise the inner join keeps only computers mapped to
            // this login id.
            if (!isMeTrack && !DMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                query.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // A computer in two targeted groups, or reached by two active policies, yields several
            // join rows. DISTINCT keeps one id per computer, so the list size is a computer count.
            query.setDistinct(true);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            while (ds.next()) {
                resourceWithPolicyList.add((Long) ds.getValue("RESOURCE_ID"));
            }
        } catch (QueryConstructionException | SQLException ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the list to machine with policy:", ex);
        } finally {
            // The data set is closed before its connection. Both are null-checked because
            // getConnection or executeQuery may have failed before either was assigned.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex2) {
                LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the list to machine with policy", ex2);
            }
        }
        return resourceWithPolicyList;
    }

    /**
     * To get the list to managed computer with policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return resourceWithPolicyList
     */
    private List<Long> getAllMachineWithPolicy(Long customerId, Long techId) {
        // Like its sibling wrapper, this one passes isMeTrack as false, so technician scoping
        // stays in effect.
        return getAllMachineWithPolicy(customerId, techId, false);
    }

    /**
     * To get the list to managed computer with policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return resourceWithPolicyList
     */
    public List<Long> getAllMachineWithPolicy(Long customerId, Long techId, boolean isMeTrack) {
        String sourceMethod = "getAllMachineWithPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        List<Long> resourceWithPolicyList = new ArrayList<Long>();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // No policy tables are joined here: every in-scope managed computer of RESOURCE_TYPE 1
            // is returned. getCompWithOrWithoutPolicy uses this list when an all-computer group
            // already carries an active policy.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
            if (customerId != null && customerId > 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            // This uses the same technician scoping as the policy-based list, so the two lists are
            // drawn from the same population of computers.
            if (!isMeTrack && !DMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                query.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // DISTINCT guards against duplicate ids from the UserResourceMapping join, keeping the
            // list size a computer count.
            query.setDistinct(true);
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            while (ds.next()) {
                resourceWithPolicyList.add((Long) ds.getValue("RESOURCE_ID"));
            }
        } catch (QueryConstructionException | SQLException ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the list to machine with policy:", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex2) {
                LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the list to machine with policy", ex2);
            }
        }

        return resourceWithPolicyList;
    }

    /**
     * To get the count of managed computers without policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @param machineIds machine ID's with policy
     * @return count
     */
    private Long getMachineCountWithoutPolicy(Long customerId, Long techId, List machineIds) {
        // This wrapper passes isMeTrack as false, matching the wrappers used to build machineIds
        // so that both counts share one scope.
        return getMachineCountWithoutPolicy(customerId, techId, machineIds, false);
    }

    /**
     * To get the count of managed computers without policy
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @param machineIds machine ID's with policy
     * @return count
     */
    public Long getMachineCountWithoutPolicy(Long customerId, Long techId, List machineIds, boolean isMeTrack) {
        String sourceMethod = "getMachineCountWithoutPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        // Stays 0 when the query fails or returns no usable value.
        Long count = 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // Counts in-scope managed computers whose id is absent from machineIds. For example,
            // 10 in-scope computers with 4 listed ids give 6.
            SelectQuery superQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            superQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            superQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // machineIds must be non-null because toArray is called on it; its elements become the
            // NOT IN list.
            Criteria mainCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), machineIds.toArray(), QueryConstants.NOT_IN);
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL));
            if (customerId != null && customerId > 0) {
                mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            if (!isMeTrack && !DMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                superQuery.addJoin(userMapJoin);
                mainCriteria = mainCriteria.and(loginCrit);
            }
            superQuery.setCriteria(mainCriteria);
            // COUNT(DISTINCT RESOURCE_ID) produces a single aggregate row, so the loop below runs
            // once in practice.
            superQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());
            conn = relApi.getConnection();
            ds = relApi.executeQuery(superQuery, conn);
            // The value is read by position and parsed from its text form, which accepts whichever
            // numeric type the driver returns for the count.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    count = Long.parseLong(value.toString());
                }
            }
        } catch (QueryConstructionException | SQLException ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the Count to machine without policy:", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex2) {
                LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the Count to machine without policy", ex2);
            }
        }
        return count;
    }

    /**
     * To get the all computer custom group that has an active policy
     *
     * @param customerId customer where clause
     * @return AllCompCustomGroupID
     */
    public Long getAllMachineWithPolicy(Long customerId) {
        String sourceMethod = "getMachineWithPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        // -1 means no matching group was found; the caller tests for a value above 0.
        Long groupID = -1L;
        try {
            SelectQuery query = getResourceToPolicyRelSelectQuery(true); //here the joins b/w filterTocustomgroup and customgroup is used for getting all-computer custom group
            Criteria criteria = getActiveBitLockerPolicyCriteria(); //active policy criteria
            if (customerId != null && customerId > 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            // These two group filters, applied to the all-computer join form, restrict the match
            // to the custom group itself rather than to its members. Because Resource is the
            // group's own row there, the customer filter above applies to the group.
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 10, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // The lookup is loaded through the persistence layer rather than RelationalAPI, so no
            // connection is opened or closed here. Only one Resource row is read, even if several
            // groups match.
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row resourceRow = dataObject.getRow("Resource");
                if (resourceRow != null) {
                    groupID = (Long) resourceRow.get("RESOURCE_ID");
                }
            }

        } catch (Exception ex) {
            // Any exception, not only query errors, is logged and leaves the result at -1.
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the all computer with policy:", ex);
        }
        return groupID;
    }

    /**
     * To get the computer count with TPM
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return machineWithTpmCount
     */
    public Long getCompWithOrWithoutTPM(Long customerId, Long techId, Integer isTpmAvaliable, boolean isMETrack) {

        // Stays 0 when isTpmAvaliable is none of 0, 1 or 2.
        long count = 0L;
        // The map holds all three keys only when the aggregate query returned a row. If it did
        // not, get returns null, and unboxing that into count throws.
        HashMap<Integer, Long> tpmDetails = getCompWithOrWithoutTPM(customerId, techId, isMETrack);

        // Codes 0, 1 and 2 select unknown, available and unavailable. These are the same codes the
        // TPM chart puts in its tpmAvailable drill-down links.
        switch (isTpmAvaliable) {

            case 0:

                count = tpmDetails.get(BLMConstants.STATUS_UNKNOWN);

            break;

            case 1:

                count = tpmDetails.get(BLMConstants.TPM_AVAILABLE);

            break;

            case 2:

                // the "without TPM" count is stored under key 3
                count = tpmDetails.get(BLMConstants.TPM_UNAVAILABLE);

            break;
        }

        return count;
    }

    /**
     * To get the Details of computer with TPM
     *
     * @param customerId customer where clause
     * @param techId     technician where clause
     * @return HashMap TPM details
     */
    public HashMap getCompWithOrWithoutTPM(Long customerId, Long techId, Boolean isMETrack) {
        String sourceMethod = "getCompWithOrWithoutTPM";
        LOGGER.logp(Level.INFO, SOURCE_CLASS, sourceMethod, "invoked");
        Long count = 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Criteria mainCriteria = null;
        // Keys are the BLMConstants TPM codes and values are computer counts. The map stays empty
        // if the query fails.
        HashMap<Integer, Long> tpmDetails = new HashMap<Integer, Long>();
        try {
            SelectQuery superQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            superQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            superQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            superQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The LEFT JOIN keeps computers that have no extension row. Their TPM_STATUS reads as
            // null, and they fall into the unknown sum.
            superQuery.addJoin(new Join("Resource", "BLMResourceDetailsExtension", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            mainCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);

            if (customerId != null && customerId > 0) {
                mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            // Each CASE yields 1 for matching rows, and SUM adds those values, so one pass over
            // the rows produces all three counts. A row that matches no WHEN adds nothing to that
            // sum.
            CaseExpression tpmAvailExp = new CaseExpression("tpm_Avail_Sum");
            // Incompatible TPMs are counted together with available ones.
            Criteria tpmAvailCriteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_AVAILABLE, QueryConstants.EQUAL).or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_INCOMPATIBLE, QueryConstants.EQUAL));
            tpmAvailExp.addWhen(tpmAvailCriteria, 1);
            Column tpm_AvailCol = tpmAvailExp.summation();
            tpm_AvailCol.setColumnAlias("tpm_Avail_Sum");

            CaseExpression tpmUnAvailExp = new CaseExpression("tpm_UnAvail_Sum");
            tpmUnAvailExp.addWhen(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.TPM_UNAVAILABLE, QueryConstants.EQUAL), 1);
            Column tpm_UnAvailCol = tpmUnAvailExp.summation();
            tpm_UnAvailCol.setColumnAlias("tpm_UnAvail_Sum");

            CaseExpression tpmUnknownExp = new CaseExpression("tpm_Unknown_Sum");
            // Unknown covers both an explicit unknown status and a missing one. Example: five
            // computers with available, incompatible, unavailable and unknown statuses, plus one
            // with no extension row, give available 2, unavailable 1 and unknown 2.
            Criteria tpmUnknownCriteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), BLMConstants.STATUS_UNKNOWN, QueryConstants.EQUAL).or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), null, QueryConstants.EQUAL));
            tpmUnknownExp.addWhen(tpmUnknownCriteria, 1);
            Column tpm_UnknownCol = tpmUnknownExp.summation();
            tpm_UnknownCol.setColumnAlias("tpm_Unknown_Sum");

            // Only computers whose OS_PLATFORM is 1 are counted in any of the three sums.
            mainCriteria = mainCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));

            // isMETrack is unboxed here, so it must be non-null. False keeps the role check and
            // the login mapping in effect.
            if (!isMETrack && !DMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, QueryConstants.EQUAL);
                superQuery.addJoin(userMapJoin);
                mainCriteria = mainCriteria.and(loginCrit);
            }

            superQuery.setCriteria(mainCriteria);
            superQuery.addSelectColumn(tpm_AvailCol);
            superQuery.addSelectColumn(tpm_UnAvailCol);
            superQuery.addSelectColumn(tpm_UnknownCol);

            conn = relApi.getConnection();
            ds = relApi.executeQuery(superQuery, conn);

            // An aggregate without GROUP BY returns one row. When no computer matches, the sums
            // come back null and are stored as 0, so all three keys are present after any
            // successful query.
            if (ds.next()) {

                tpmDetails.put(BLMConstants.TPM_AVAILABLE, ds.getValue("tpm_Avail_Sum") != null ? Long.parseLong(ds.getValue("tpm_Avail_Sum").toString()) : 0);
                tpmDetails.put(BLMConstants.TPM_UNAVAILABLE, ds.getValue("tpm_UnAvail_Sum") != null ? Long.parseLong(ds.getValue("tpm_UnAvail_Sum").toString()) : 0);
                tpmDetails.put(BLMConstants.STATUS_UNKNOWN, ds.getValue("tpm_Unknown_Sum") != null ? Long.parseLong(ds.getValue("tpm_Unknown_Sum").toString()) : 0);

            }

            ds.close();
        } catch (QueryConstructionException | SQLException ex) {
            LOGGER.logp(Level.SEVERE, SOURCE_CLASS, sourceMethod, "Unable to fetch the Count to machine with/without/unknown TPM", ex);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex2) {
                LOGGER.logp(Level.SEVERE, SOURCE_CLASS, sourceMethod, "Unable to fetch the Count to machine with/without/unknown TPM", ex2);
            }
        }
        return tpmDetails;
    }

    /**
     * Subtracts the with-policy count from the total reported by BitLockerDataProvider and floors
     * the result at 0. A total of 40 with 12 covered gives 28; a total of 40 with 45 covered gives
     * 0. There is no try block, so provider exceptions reach the caller.
     */
    public Long getCompWithOutPolicyCount(Long customerId, Long techId, Long withPolicyCount) {
        String sourceMethod = "getDeployWithOrWithOutPolicyCount";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        Long computerCount = 0L;
        IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        Long totalComputerCount = bitLockerDataProvider.getAllComputerCount(customerId, techId);
        computerCount = totalComputerCount - withPolicyCount;

        return computerCount > 0 ? computerCount : 0L;
    }

    /**
     * Builds one slice per key-protector type, valued by the number of matching BitLockerDrive
     * rows for that type; the recovery key protector is excluded.
     */
    public LinkedList<GraphEntry> getAvailableKeyProtectorGraphEntries(Properties properties) {
        String sourceMethod = "getAvailableKeyProtectorGraphEntries";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList();
        GraphEntry graphEntry = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("BLMAvailableKeyProtector"));
        query.addJoin(new Join("BLMAvailableKeyProtector", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

        // The partly built query is passed through BitLockerDataProvider, and the object it
        // returns is used from here on, so the criteria and columns below are set on that result.
        query = BitLockerDataProvider.getAllBitLockerResourceQuery(query); //Get resources with Bitlocker
        Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
        // custId is taken from properties as given, without the positive-id check that the list
        // methods apply.
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));
        // Only status rows with VOLUME_TYPE 0 are counted.
        criteria = criteria.and(new Criteria(Column.getColumn("BitLockerStatus", "VOLUME_TYPE"), 0, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("BLMAvailableKeyProtector", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.NOT_EQUAL));

        // techId must be a Long in properties. There is no isMeTrack bypass in this method, only
        // the role check.
        if (!DMUserHandler.isUserInRole((Long) properties.get("techId"), "All_Managed_Computer")) {
            Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), properties.get("techId"), QueryConstants.EQUAL);
            criteria = criteria.and(loginCrit);
            query.addJoin(userMapJoin);
        }
        query.setCriteria(criteria);
        Column availableKptId = Column.getColumn("BLMAvailableKeyProtector", "KPT_ID");
        query.addSelectColumn(availableKptId);
        // The COUNT is not distinct, so it counts joined rows per KPT_ID. A computer with two
        // qualifying drives that both use the same protector type adds 2 to that slice.
        Column resourceCountCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID").count();
        resourceCountCol.setColumnAlias("RESOURCE_COUNT");
        query.addSelectColumn(resourceCountCol);
        List list = new ArrayList();
        list.add(availableKptId);
        // Grouping by KPT_ID yields one result row, and therefore one slice, per protector type.
        query.setGroupByClause(new GroupByClause(list));
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
            conn = relApi.getConnection();
            dataSet = relApi.executeQuery(query, conn);
            // Colours start at colour-map index 3 and advance by one per slice, so the order of
            // result rows decides each slice's colour.
            int index = 3;

            while ((dataSet != null) && (dataSet.next())) {
                graphEntry = new GraphEntry();
                // Column 1 is KPT_ID and column 2 is the count. Both are read as Integer, and the
                // count is widened to Long for the entry.
                Integer availableKPTid = (Integer) dataSet.getValue(1);
                String availableKPTName = BitLockerBeanUtil.getKeyProtectorType(availableKPTid);
                Long resourceCount = new Long((int) (Integer) dataSet.getValue(2));
                graphEntry.setLabel(availableKPTName);
                graphEntry.setName(availableKPTName);
                graphEntry.setValue(resourceCount);
                // A new SMPGraphUtil is created for each slice just to look up the colour at the
                // current index.
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));
                graphEntries.add(graphEntry);

            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> ", ex);
            // Any failure discards the partial entries and returns null.
            graphEntries = null;
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the Count :", ex);
            }
        }

        // An empty chart is returned as null, so callers see no data and failure the same way.
        if ((graphEntries != null) && (graphEntries.isEmpty())) {
            graphEntries = null;
        }

        return graphEntries;
    }

    public LinkedList<GraphEntry> getEncryptionMethodGraphEntries(Properties properties) {
        String sourceMethod = "getEncryptionMethodGraphEntries";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList();
        GraphEntry graphEntry = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
        query.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // The query is passed through BitLockerDataProvider with the flag true before the criteria
        // below are applied; the inline note says only resources with an encryption method remain.
        query = new BitLockerDataProvider().getBitLockerInstalledAndAvailableQuery(query, true); // only get the resources with encryption method
        Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), properties.get("custId"), QueryConstants.EQUAL));

        if (!DMUserHandler.isUserInRole((Long) properties.get("techId"), "All_Managed_Computer")) {
            Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), properties.get("techId"), QueryConstants.EQUAL);
            criteria = criteria.and(loginCrit);
            query.addJoin(userMapJoin);
        }
        query.setCriteria(criteria);
        // Slices are grouped by ENCRYPTION_METHOD. The count is again a non-distinct row count of
        // BitLockerDrive resource ids per method.
        Column encMethodId = Column.getColumn("BitLockerStatus", "ENCRYPTION_METHOD");
        query.addSelectColumn(encMethodId);
        Column resourceCountCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID").count();
        resourceCountCol.setColumnAlias("RESOURCE_COUNT");
        query.addSelectColumn(resourceCountCol);
        List list = new ArrayList();
        list.add(encMethodId);
        query.setGroupByClause(new GroupByClause(list));
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet dataSet = null;

        try {
            conn = relApi.getConnection();
            dataSet = relApi.executeQuery(query, conn);
            // Colours start at colour-map index 1 here, not at 3 as in the key-protector chart.
            int index = 1;

            while ((dataSet != null) && (dataSet.next())) {
                graphEntry = new GraphEntry();

                Integer encId = (Integer) dataSet.getValue(1);
                String encMethod = BitLockerBeanUtil.getEncryptionMethod(encId);
                Long resourceCount = new Long((int) (Integer) dataSet.getValue(2));
                graphEntry.setLabel(encMethod);
                graphEntry.setName(encMethod);
                graphEntry.setValue(resourceCount);
                graphEntry.setColor(new SMPGraphUtil().getColorFromColorMap(index++));
                // The drill-down link carries the raw method id from the row, not the display
                // name.
                graphEntry.setActionLink("#/uems/bitlocker/reports/bitlocker?encryptionMethod=" + encId);
                graphEntries.add(graphEntry);

            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> :", ex);
            graphEntries = null;
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Unable to fetch the Count :", ex);
            }
        }
        if ((graphEntries != null) && (graphEntries.isEmpty())) {
            graphEntries = null;
        }

        return graphEntries;
    }

    /**
     * To get the list of computer count with/without policy
     *
     * @param properties
     * @return graphEntries with policy details
     */
    public LinkedList<GraphEntry> getCompWithOrWithoutPolicy(Properties properties) {
        String sourceMethod = "getCompWithOrWithoutPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList();
        GraphEntry graphEntry = null;
        List<Long> machineIds;
        Long customerId = 0L;
        Long techId = 0L;
        try {
            // Both values must be Long in properties, or the casts throw and the method returns
            // null through its catch block.
            customerId = (Long) properties.get("custId");
            techId = (Long) properties.get("techId");
            // If an all-computer group has an active policy, every in-scope computer counts as
            // covered; otherwise only members of targeted groups do.
            // getAllMachineWithPolicy(customerId) runs its own query each time it is called.
            if (getAllMachineWithPolicy(customerId) > 0) {
                machineIds = getAllMachineWithPolicy(customerId, techId);
            } else {
                machineIds = getMachineWithPolicy(customerId, techId);
            }
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_with_policy");
            graphEntry.setLabel(I18N.getMsg("blm.computer_with_policy"));
            graphEntry.setColor("60bd68");
            // The value is the list size, which is a computer count because the list query uses
            // DISTINCT.
            graphEntry.setValue(Long.valueOf(machineIds.size()));
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?managedComputers=withPolicy");
            // Zero-valued slices are left out so the chart shows no empty segment.
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_without_policy");
            graphEntry.setLabel(I18N.getMsg("blm.computer_without_policy"));
            graphEntry.setColor("00c6e4");
            // The without-policy slice comes from a second query over the same scope that excludes
            // the ids just found. For example, 10 in-scope computers with 4 covered give slices of
            // 4 and 6.
            graphEntry.setValue(getMachineCountWithoutPolicy(customerId, techId, machineIds));
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?managedComputers=withOutPolicy");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> :", e);
            // Any exception drops both slices and returns null.
            graphEntries = null;
        }
        // If both counts were zero, the empty list is turned into null, as in the other graph
        // methods.
        if ((graphEntries != null) && (graphEntries.isEmpty())) {
            graphEntries = null;
        }
        return graphEntries;
    }

    /**
     * To get the list of computer count with/without Policy
     *
     * @param properties
     * @return graphEntries with Policy details
     */
    public LinkedList<GraphEntry> getDeployedCompWithOrWithoutPolicy(Properties properties) {
        String sourceMethod = "getDeployedCompWithOrWithoutPolicy";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList();
        GraphEntry graphEntry = null;
        Long customerId = 0L;
        Long techId = 0L;
        Long withPolicyCount = 0L;
        try {
            customerId = (Long) properties.get("custId");
            techId = (Long) properties.get("techId");
            // This variant takes the with-policy count from BitLockerDataProvider and derives the
            // rest by subtraction in getCompWithOutPolicyCount, instead of using a NOT IN query.
            withPolicyCount = new BitLockerDataProvider().getComputerCountWithPolicy(customerId, techId);
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_with_policy");
            graphEntry.setLabel(I18N.getMsg("blm.computer_with_policy"));
            graphEntry.setColor("60bd68");
            graphEntry.setValue(withPolicyCount);
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?managedComputers=withPolicy");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_without_policy");
            graphEntry.setLabel(I18N.getMsg("blm.computer_without_policy"));
            graphEntry.setColor("00c6e4");
            // The subtraction is floored at 0, so this slice is dropped whenever the covered count
            // reaches or exceeds the total.
            graphEntry.setValue(getCompWithOutPolicyCount(customerId, techId, withPolicyCount));
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?managedComputers=withOutPolicy");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> :", e);
            graphEntries = null;
        }
        if ((graphEntries != null) && (graphEntries.isEmpty())) {
            graphEntries = null;
        }
        return graphEntries;
    }

    /**
     * To get the list of computer count With TPM/ without TPM
     *
     * @param properties
     * @return graphEntries with TPM details
     */
    public LinkedList<GraphEntry> getCompWithOrWithoutTPM(Properties properties) {
        String sourceMethod = "getCompWithOrWithoutTPM";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        LinkedList<GraphEntry> graphEntries = new LinkedList();
        GraphEntry graphEntry = null;
        Long customerId = 0L;
        Long techId = 0L;
        try {
            customerId = (Long) properties.get("custId");
            techId = (Long) properties.get("techId");
            // Passing false keeps technician scoping in effect.
            HashMap tpmDetails = getCompWithOrWithoutTPM(customerId, techId, false);
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_with_TPM");
            graphEntry.setLabel(I18N.getMsg("blm.computer_with_TPM"));
            graphEntry.setColor("60bd68");
            // Values are read through toString and parsed. If the TPM query failed, the map is
            // empty, get returns null, and the resulting exception lands in the catch block, which
            // returns null.
            graphEntry.setValue(Long.valueOf(tpmDetails.get(BLMConstants.TPM_AVAILABLE).toString()));
            // The tpmAvailable codes 1, 2 and 0 in these links match the switch cases of the
            // Integer overload of getCompWithOrWithoutTPM.
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?tpmAvailable=1");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
            graphEntry = new GraphEntry();
            graphEntry.setName("computer_without_tpm");
            graphEntry.setLabel(I18N.getMsg("blm.computer_without_TPM"));
            graphEntry.setColor("00c6e4");
            graphEntry.setValue(Long.valueOf(tpmDetails.get(BLMConstants.TPM_UNAVAILABLE).toString()));
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?tpmAvailable=2");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
            graphEntry = new GraphEntry();
            graphEntry.setName("unknown");
            graphEntry.setLabel(I18N.getMsg("blm.status.unknown"));
            graphEntry.setColor("FAA872");
            graphEntry.setValue(Long.valueOf(tpmDetails.get(BLMConstants.STATUS_UNKNOWN).toString()));
            graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?tpmAvailable=0");
            if (!graphEntry.getValue().equals(0L)) {
                graphEntries.add(graphEntry);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> :", e);
            graphEntries = null;
        }
        if ((graphEntries != null) && (graphEntries.isEmpty())) {
            graphEntries = null;
        }
        return graphEntries;
    }

    public LinkedList<GraphEntry> getEncryptionStatusData(Properties properties) {

        String sourceMethod = "getEncryptionStatusData";
        LOGGER.info(SOURCE_CLASS + " : " + sourceMethod + "::" + " invoked");
        // Stays null on failure. Unlike the other graph methods, a successful run can return an
        // empty list.
        LinkedList<GraphEntry> graphEntries = null;
        Connection connection = null;
        DataSet dataSet = null;

        try {

            // The LinkedHashMap fixes the slice order and maps each i18n key to the encStatus
            // value used in its drill-down link.
            HashMap<String, String> encryptionStatus = new LinkedHashMap<>();

            encryptionStatus.put("blm.status.fully_encrypted", "FullyEncrypted");
            encryptionStatus.put("blm.status.fully_decrypted", "FullyDecrypted");
            encryptionStatus.put("blm.status.partially_encrypted", "PartiallyEncrypted");
            encryptionStatus.put("blm.status.encryption_inprogress", "EncryptionInprogress");
            encryptionStatus.put("blm.status.decryption_inprogress", "DecryptionInprogress");
            encryptionStatus.put("blm.status.unknown", "Unknown");

            HashMap<String, Long> encStatusCount = new HashMap<>();

            // First pass: the unknown-status query counts computers with no drive status row, and
            // the count DBUtil reports for it seeds the unknown tally.
            SelectQuery query = getEncryptionStatusQuery(properties, true);
            long count = DBUtil.getRecordCount(query);

            encStatusCount.put("blm.status.unknown", count);

            // Each status key has a fixed colour, so a slice keeps its colour whichever statuses
            // are present.
            HashMap<String, String> colorMap = new HashMap<String, String>();

            colorMap.put("blm.status.fully_encrypted", "8EE28E");
            colorMap.put("blm.status.fully_decrypted", "E77979");
            colorMap.put("blm.status.partially_encrypted", "3FAEE5");
            colorMap.put("blm.status.encryption_inprogress", "9FCCE3");
            colorMap.put("blm.status.decryption_inprogress", "FAA872");
            colorMap.put("blm.status.unknown", "8B72C7");

            // Only the second query runs on this connection; the first count above goes through
            // DBUtil.
            connection = RelationalAPI.getInstance().getConnection();

            // Second pass: one row per computer, with its drives' statuses and percentages
            // aggregated.
            query = getEncryptionStatusQuery(properties, false);
            dataSet = RelationalAPI.getInstance().executeQuery(query, connection);

            while (dataSet.next()) {

                // Min, max and max-percentage are cast straight to int, so those columns must come
                // back as Integer. The average is parsed from its text form because its numeric
                // type can differ.
                int encMinStatus = (int) dataSet.getValue("ENC_MIN_STATUS");
                int encMaxStatus = (int) dataSet.getValue("ENC_MAX_STATUS");
                double encAvgStatus = Double.parseDouble(dataSet.getValue("ENC_AVG_STATUS").toString());
                int encMaxPercentage = (int) dataSet.getValue("ENC_MAX_PERCENTAGE");

                // BitLockerBeanUtil combines the four aggregates for one computer into a single
                // i18n status key, which is tallied below.
                String i18NValue = BitLockerBeanUtil.getManagedSystemEncStatus(encMinStatus, encMaxStatus, encAvgStatus, encMaxPercentage);

                // A key's first occurrence starts at 1 and later ones increment it. An unknown
                // result adds to the count seeded by the first pass.
                if (!encStatusCount.containsKey(i18NValue)) {
                    encStatusCount.put(i18NValue, 1l);
                } else {
                    count = encStatusCount.get(i18NValue);
                    encStatusCount.put(i18NValue, ++count);
                }

            }

            // The data set is closed as soon as it has been read; finally closes it again only if
            // isClosed reports it still open.
            dataSet.close();

            // This test always passes, because the unknown key was added before the loop. A
            // successful run therefore returns a list, possibly empty, and never null.
            if (encStatusCount.size() > 0) {

                graphEntries = new LinkedList<>();
                GraphEntry graphEntry;
                Set<String> encStatusSet = encryptionStatus.keySet();

                // Iterating the ordered key set fixes the slice order and skips any key from
                // getManagedSystemEncStatus that is not among the six. Example: unknown seeded
                // with 3, plus rows yielding fully encrypted twice and partially encrypted once,
                // give fully encrypted 2, partially encrypted 1, unknown 3.
                for (String i18NValue : encStatusSet) {

                    count = encStatusCount.containsKey(i18NValue) ? encStatusCount.get(i18NValue) : 0;

                    // Statuses with zero computers get no slice.
                    if (count > 0) {

                        String encStatus = I18N.getMsg(i18NValue);

                        graphEntry = new GraphEntry();
                        graphEntry.setName(encStatus);
                        graphEntry.setLabel(encStatus);
                        graphEntry.setValue(count);
                        graphEntry.setColor(colorMap.get(i18NValue));
                        // The link carries the status word from encryptionStatus, not the
                        // translated label, so it does not change with the user's language.
                        graphEntry.setActionLink("#/uems/bitlocker/insights/managed-systems/view?encStatus=" + encryptionStatus.get(i18NValue));
                        graphEntries.add(graphEntry);

                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + "::" + "Exception while fetching the linkedlist<graphentry> :", e);
            graphEntries = null;
        } finally {
            try {
                // isClosed is checked because the data set is normally closed already inside the
                // try block.
                if (dataSet != null && !dataSet.isClosed()) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Caught exception while closing database connection", e);
            }
        }

        return graphEntries;
    }

    /**
     * With isEncStatusUnknown true, builds a single-value count of computers without any drive
     * status row. With false, builds one aggregate row per computer for the status breakdown. The
     * caller runs both and merges the results.
     */
    public SelectQuery getEncryptionStatusQuery(Properties properties, Boolean isEncStatusUnknown) {

        String sourceMethod = "getEncryptionStatusQuery";
        SelectQuery selectQuery = null;

        try {

            // Both forms start from managed computers joined to Resource, Computer and
            // SecurityManagedResource.
            selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            if (isEncStatusUnknown) {

                // The unknown path keeps computers that have no drive with a status row, as the
                // other path counts the rest. BLD_ID is null exactly for those, and each is counted
                // once by COUNT(DISTINCT).
                SelectQuery driveStatusQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
                driveStatusQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
                driveStatusQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "RESOURCE_ID"));
                driveStatusQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID"));
                selectQuery.addJoin(new Join(Table.getTable("Resource"), new DerivedTable("DriveStatusSubQuery", driveStatusQuery), new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

                Criteria criteria = new Criteria(Column.getColumn("DriveStatusSubQuery", "BLD_ID"), null, QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());

            } else {

                // The inner joins keep only computers with at least one drive that has a status
                // row, the complement of the unknown form, so no computer is counted in both
                // passes.
                selectQuery.addJoin(new Join("Resource", "BitLockerDrive", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));

                Column encStatusColumn = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
                // Min and max ENCRYPTION_STATUS across a computer's drives, together with the
                // average and maximum percentage, are what getManagedSystemEncStatus combines into
                // one status.
                Column encStatusMinColumn = encStatusColumn.minimum();
                Column encStatusMaxColumn = encStatusColumn.maximum();

                Column encPercentageColumn = Column.getColumn("BitLockerStatus", "ENCRYPTION_PERCENTAGE");
                Column encPercentageAvgColumn = encPercentageColumn.average();
                Column encPercentageMaxColumn = encPercentageColumn.maximum();

                String encStatusMinColAlias = "ENC_MIN_STATUS";
                String encStatusMaxColAlias = "ENC_MAX_STATUS";
                String encPercentageAvgColAlias = "ENC_AVG_STATUS";
                String  encPercentageMaxColAlias = "ENC_MAX_PERCENTAGE";

                encStatusMinColumn.setColumnAlias(encStatusMinColAlias);
                encStatusMaxColumn.setColumnAlias(encStatusMaxColAlias);
                encPercentageAvgColumn.setColumnAlias(encPercentageAvgColAlias);
                encPercentageMaxColumn.setColumnAlias( encPercentageMaxColAlias);

                selectQuery.addSelectColumn(encStatusMinColumn);
                selectQuery.addSelectColumn(encStatusMaxColumn);
                selectQuery.addSelectColumn(encPercentageAvgColumn);
                selectQuery.addSelectColumn(encPercentageMaxColumn);

                List grpList = new ArrayList();
                // Grouping by BitLockerDrive.RESOURCE_ID gives one result row per computer,
                // however many drives it has.
                grpList.add(Column.getColumn("BitLockerDrive", "RESOURCE_ID"));
                GroupByClause groupBy = new GroupByClause(grpList);

                selectQuery.setGroupByClause(groupBy);

            }

            // Scope comes from custId and loginId, both cast to long, so properties must hold
            // non-null Long values under those keys. This method reads loginId, whereas the other
            // graph methods read techId.
            selectQuery = new BitLockerDataProvider().setScopeCriteria(selectQuery, (long) properties.get("custId"), (long) properties.get("loginId") );

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + ":: " + "Exception while getting Encryption Status Query ", e);
        }

        return selectQuery;

    }

}
