/*
 * Builds the query for a view listing BitLocker policies tied to one custom group, given by the
 * customGroupId request parameter. setCriteria adds two grouped derived tables to the view's
 * query. One counts, per custom group, members in ManagedComputer with MANAGED_STATUS 61,
 * OS_PLATFORM 1 and a SecurityManagedResource row. The other counts, per policy, members of the
 * requested group whose ResourcePolicy STATUS_ID is 1. Both are LEFT joined, so rows survive with
 * a null count when nothing matches, and the query is then filtered, made distinct, grouped and
 * passed through RBCAQueryProvider before the parent setCriteria, which also runs after an
 * exception.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.util.SMPLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CGPolicySummaryAction extends DCViewRetrieverAction
{
    private static String sourceClass;
    private static Logger logger;
    
    /**
     * Adds no behavior and returns the parent's result as is.
     */
    public String processPreRendering(final ViewContext viewContext, final HttpServletRequest request, final HttpServletResponse response, final String forwardTo) throws Exception {
        return super.processPreRendering(viewContext, request, response, forwardTo);
    }
    
    public void setCriteria(SelectQuery selectQuery, final ViewContext viewContext) {
        // Starts as "" so the catch block still has a value to log if getUniqueId throws.
        String viewName = "";
        Criteria criteria = null;
        try {
            viewName = viewContext.getUniqueId();
            CGPolicySummaryAction.logger.log(Level.INFO, "{0} : setCriteria :: Entered for the viewName: {1}", new Object[] { CGPolicySummaryAction.sourceClass, viewName });
            // The same raw value filters both the applied-count subquery and the outer query, so
            // the counts and the listed policies refer to one group.
            final String cgId = viewContext.getRequest().getParameter("customGroupId");
            // Restricts the outer query to BitLocker policies; the remaining conditions are ANDed
            // on later, after the joins are in place.
            criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            final Column groupResCol = new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID");
            final String deviceCountQuery = "DeviceCountSubQuery";
            final String columnAlias = "DEVICE_COUNT";
            // Number of managed Windows devices per custom group
            SelectQuery deviceCountSubQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            // Aliased as DEVICE_COUNT so the outer query can select the count by that alias
            // through the derived table.
            final Column countColumn = new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID").count();
            countColumn.setColumnAlias(columnAlias);
            deviceCountSubQuery.addSelectColumn(countColumn);
            deviceCountSubQuery.addSelectColumn(groupResCol);
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // A member counts only if it passes this managed-status and platform filter and also
            // has Computer and SecurityManagedResource rows through the inner joins.
            Criteria managedDeviceCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            managedDeviceCriteria = managedDeviceCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            deviceCountSubQuery.setCriteria(managedDeviceCriteria);
            final List<Column> groupCols = new ArrayList<Column>();
            groupCols.add(groupResCol);
            // One row per group: for example, group 10 with three qualifying members yields
            // DEVICE_COUNT 3 with GROUP_RESOURCE_ID 10.
            final GroupByClause groupbyClause = new GroupByClause(groupCols);
            deviceCountSubQuery.setGroupByClause(groupbyClause);
            final DerivedTable grpDerivedTable = new DerivedTable(deviceCountQuery, deviceCountSubQuery);
            // The LEFT join keeps groups with no qualifying member, which then show a null
            // DEVICE_COUNT.
            selectQuery.addJoin(new Join(Table.getTable("FilterToCustomGroupRel"), grpDerivedTable, new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(deviceCountQuery, columnAlias, columnAlias));
            final String columnName = "APPLIED_COUNT";
            final String deviceAppliedCountQuery = "DeviceAppliedCountQuery";
            // Number of group members each policy was applied to
            SelectQuery appliedDeviceQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            final Column appliedCountColumn = new Column("ResourcePolicy", "RESOURCE_ID").count();
            appliedCountColumn.setColumnAlias(columnName);
            appliedDeviceQuery.addSelectColumn(appliedCountColumn);
            final Column policyCol = new Column("ResourcePolicy", "POLICY_ID");
            appliedDeviceQuery.addSelectColumn(policyCol);
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria groupDeviceCriteria = new Criteria(Column.getColumn("ResourcePolicy", "STATUS_ID"), 1, QueryConstants.EQUAL);
            // Without the group filter, a policy applied to devices in several groups would be
            // counted across all of them and not just the requested group.
            groupDeviceCriteria = groupDeviceCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            appliedDeviceQuery.setCriteria(groupDeviceCriteria);
            final List<Column> subQueryCols = new ArrayList<Column>();
            subQueryCols.add(policyCol);
            final GroupByClause groupClause = new GroupByClause(subQueryCols);
            // One count per policy: for example, policy 7 applied to two members of the group
            // yields APPLIED_COUNT 2 with POLICY_ID 7.
            appliedDeviceQuery.setGroupByClause(groupClause);
            final DerivedTable derivedTable = new DerivedTable(deviceAppliedCountQuery, appliedDeviceQuery);
            // The right-hand key is taken from policyCol, so the join follows the subquery's
            // grouped column; a policy applied to no member keeps its row with a null
            // APPLIED_COUNT.
            selectQuery.addJoin(new Join(Table.getTable("Policy"), derivedTable, new String[] { "POLICY_ID" }, new String[] { policyCol.getColumnName() }, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(deviceAppliedCountQuery, columnName, columnName));
            // Taken after both count columns were added, so the GROUP BY covers every selected
            // column, DEVICE_COUNT and APPLIED_COUNT included.
            final List<Column> groupByColumns = selectQuery.getSelectColumns();
            final GroupByClause groupByClause = new GroupByClause(groupByColumns);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // Together with the GROUP BY, this collapses duplicate rows that the joins can produce
            // into one row each.
            selectQuery.setDistinct(true);
            selectQuery.setGroupByClause(groupByClause);
            final Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // The query is replaced by the one RBCAQueryProvider returns for the current login ID,
            // and that returned query is what reaches the parent.
            selectQuery = RBCAQueryProvider.getRBCGQueryUsingCG(selectQuery, loginId);
            CGPolicySummaryAction.logger.log(Level.INFO, "Finished {0} : setCriteria :: for the viewName: {1}", new Object[] { CGPolicySummaryAction.sourceClass, viewName });
        }
        catch (final Exception e) {
            // A failure is only logged, and selectQuery may be left with just some of the joins,
            // columns or criteria added above.
            SMPLogUtil.addLog(CGPolicySummaryAction.logger, Level.SEVERE, "{0} : setCriteria : Exception occurred while setting criteria for View : {1}", new Object[] { CGPolicySummaryAction.sourceClass, viewName }, e);
        }
        // Always reached, so the view is still built from whatever query state the steps above
        // reached.
        super.setCriteria(selectQuery, viewContext);
    }
    
    static {
        // Both statics are set once when the class loads and are shared by every call to
        // setCriteria.
        CGPolicySummaryAction.sourceClass = CGPolicySummaryAction.class.getName();
        CGPolicySummaryAction.logger = Logger.getLogger("WebClientLogger");
    }
}
