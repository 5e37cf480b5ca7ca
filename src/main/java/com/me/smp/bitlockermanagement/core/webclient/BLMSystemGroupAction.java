/*
 * Builds the query for BLMSystemGroupListView, the computer list of one custom group given by the
 * gid parameter. The all-managed-computers group is joined as a single CustomGroup row; any other
 * group is reached through its member relation. In both cases the list keeps computers whose
 * Computer.OS_PLATFORM is 1. It then left-joins a derived table, built by
 * getSubSelectQueryForCGId, with per-group, per-computer counts of deployed BitLocker policies. It
 * groups by every selected column so that the deploymentStatus parameter can filter on the applied
 * count as a HAVING clause. setSortColumn adds request-driven sorts on two columns of this view,
 * and exceptions in setCriteria are logged before the parent handling runs.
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
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMCustomGroupingHandler;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BLMSystemGroupAction extends DCViewRetrieverAction {
	private static Logger logger = Logger.getLogger("WebClientLogger");

	private static String sourceClass = BLMSystemGroupAction.class.getName();

	@Override
	public String processPreRendering(ViewContext viewCtx,
			HttpServletRequest request, HttpServletResponse response,
			String forwardTo) throws Exception {
		// Delegates unchanged to the parent and adds no behaviour of its own.
		return super.processPreRendering(viewCtx, request, response,
				forwardTo);
	}

	@Override
  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		String sourceMethod = "setCriteria";
		try {
			HttpServletRequest request = viewCtx.getRequest();
			String viewName = viewCtx.getUniqueId();
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Criteria coreCriteria = null;
			// deploymentStatus drives the HAVING filter built below. Only "0" and "1" add a
			// condition; "all", an absent parameter or any other value leave rows unfiltered.
			String policyStatus = request.getParameter("deploymentStatus");
			boolean isAllMgComputer = false;
			
			logger.info(sourceClass + " : " + sourceMethod + ":: "
					+ "Handling criteria for the viewName:" + viewName);
			// In the non-all-managed path gid is parsed with Long.valueOf. A missing or
			// non-numeric value therefore throws, the catch logs it, and the query reaches the
			// parent without this view's joins.
			String gId = request.getParameter("gid");
			//Join
			if (viewName.equalsIgnoreCase("BLMSystemGroupListView")) {
			String uesStatus = "UES_STATUS";
        	String uesRemarks = "UES_REMARKS";
        	String uesVersion = "UES_VERSION";
        	String subQuery="uesComponentSubQuery";
        	// These columns read from the uesComponentSubQuery alias, each aliased by its own
        	// name. This method selects them but joins no table of that name itself.
        	Column uesRemarksColumn = Column.getColumn(subQuery, uesRemarks, uesRemarks);
        	Column uesVersionColumn = Column.getColumn(subQuery, uesVersion, uesVersion);
        	Column uesStatusColumn = Column.getColumn(subQuery, uesStatus, uesStatus);
        	Column isAvailableColumn = Column.getColumn("BLMResourceDetail", "IS_AVAILABLE", "BLMResourceDetail.IS_AVAILABLE");
        	
				// A gid equal to this customer's all-managed group id switches to the direct
				// CustomGroup join. For example, if this returns 500 and gid is "500",
				// isAllMgComputer becomes true; a null return always leaves it false.
				Long allManagedCGID = SoMCustomGroupingHandler.getAllManagedGroupResourceId(customerID, 1);
				if((gId != null) && (allManagedCGID != null) && (gId.equals(allManagedCGID.toString()))){
					isAllMgComputer = true;
				}
				if (isAllMgComputer) {
					// The join condition only pins CustomGroup to gid and has no column link to
					// Resource, so every resource row pairs with that single group row. The WHERE
					// criteria repeats the same pin.
					Criteria groupIdCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"),gId,QueryConstants.EQUAL);
					selectQuery.addJoin(new Join("Resource", "CustomGroup",groupIdCriteria,Join.INNER_JOIN));
					coreCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"),gId,QueryConstants.EQUAL);
				} else {
					// Other groups are reached through CustomGroupMemberRel from ManagedComputer
					// to CustomGroup. The member criteria comes from CustomGroupUtil for the
					// numeric group id.
					selectQuery.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel",new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"},Join.INNER_JOIN));
					selectQuery.addJoin(new Join("CustomGroupMemberRel", "CustomGroup",new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
					coreCriteria = CustomGroupUtil.getCGMemberRelCriteriaWithSubCGs(Long.valueOf(gId), 0);
					
				}
				 // Added after either branch, so both paths keep only computers with OS_PLATFORM
				 // 1.
				 coreCriteria = coreCriteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer(1), QueryConstants.EQUAL));
	             
	             String policyCount = "policy_count";
	             String appliedPoliciesCount = "applied_policy_count";
	            
	             String JOIN_TABLE = "policyTable";
	             // The derived table is matched both by group id and by computer. Because the join
	             // is LEFT, a computer with no counted policy keeps its row, with null counts.
	             DerivedTable dt = new DerivedTable(JOIN_TABLE, getSubSelectQueryForCGId(customerID));
	             Criteria joinCriteria = new Criteria(Column.getColumn(JOIN_TABLE, "RESOURCE_ID"), gId, QueryConstants.EQUAL);
	             joinCriteria = joinCriteria.and(new Criteria(Column.getColumn(JOIN_TABLE, "policy_resource_id"), Column.getColumn("ManagedComputer", "RESOURCE_ID"), QueryConstants.EQUAL));
	             selectQuery.addJoin(new Join(Table.getTable("CustomGroup"), dt, joinCriteria, Join.LEFT_JOIN));
	             
	             Column policyCountField = Column.getColumn(JOIN_TABLE, policyCount);
	             selectQuery.addSelectColumn(policyCountField);
	             Column appliedPoliciesCountField = Column.getColumn(JOIN_TABLE, appliedPoliciesCount);
	             selectQuery.addSelectColumn(appliedPoliciesCountField);
	             selectQuery.addSelectColumn(uesRemarksColumn);
	         	selectQuery.addSelectColumn(uesVersionColumn);
	         	selectQuery.addSelectColumn(uesStatusColumn);
	         	selectQuery.addSelectColumn(isAvailableColumn);
	             Criteria havingCriteria = null;
	             // "0" matches computers with no applied policy (count 0, or null from the left
	             // join) or with no agent contact time. "1" matches an applied count of exactly 1
	             // together with a recorded contact time. A computer with applied_policy_count 2
	             // matches neither.
	             if (policyStatus != null && !policyStatus.equalsIgnoreCase("all")) {
	                 switch (policyStatus) {
	                     case "0":
	                         havingCriteria = new Criteria(appliedPoliciesCountField, 0, QueryConstants.EQUAL);
	                         havingCriteria = havingCriteria.or(new Criteria(appliedPoliciesCountField, null, QueryConstants.EQUAL));
	                         havingCriteria = havingCriteria.or(new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), null, QueryConstants.EQUAL));
	                         break;
	                     case "1":
	                         havingCriteria = new Criteria(appliedPoliciesCountField, 1, QueryConstants.EQUAL);
	                         havingCriteria = havingCriteria.and(new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), null, QueryConstants.NOT_EQUAL));
	                         break;
	                 }
	             }
	             
	             // The criteria is set before the query goes to BitLockerDataProvider. Its
	             // returned query replaces the local reference, so every later step works on that
	             // returned query.
	             selectQuery.setCriteria(coreCriteria);
	             
				selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);

				GroupByClause groupBy = null;
	             // Select columns are read after the provider call, so any columns it added are in
	             // the GROUP BY too. Grouping by every selected column is what lets the count
	             // filter be attached as HAVING.
	             List<Column> groupByColumns = selectQuery.getSelectColumns();
	             if (havingCriteria != null) {
	                 groupBy = new GroupByClause(groupByColumns, havingCriteria);
	             } else {
	                 groupBy = new GroupByClause(groupByColumns);
	             }
	             
	             selectQuery.setGroupByClause(groupBy);
	             selectQuery.setDistinct(true);

				List sortColumns = selectQuery.getSortColumns();
				// When nothing else has set a sort, Resource.NAME is used with the false
				// (descending) flag.
				if (sortColumns.size() < 1) {
					selectQuery.addSortColumn(new SortColumn("Resource","NAME", false));
					logger.log(Level.INFO, "{0} : {1} : SortColumn added manually", new Object[]{sourceClass, sourceMethod});
				}
				logger.info(sourceClass + " : " + sourceMethod + ":: " + "Handling criteria for the viewName:" + viewName);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, sourceClass + " : "
					+ sourceMethod + ":: "
					+ "Exception occurred while setting criteria for View:", ex);
		}
		super.setCriteria(selectQuery, viewCtx);

	}

	@Override
	public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
		// The parent runs first, and request-driven sorting is added only when it left no sort
		// columns. _SO equal to "A" gives ascending; any other value or absence gives descending.
		super.setSortColumn(query, viewCtx);

		String viewName = viewCtx.getUniqueId();
		List<SortColumn> sortCols = query.getSortColumns();
		HttpServletRequest request = viewCtx.getRequest();

		if (sortCols.isEmpty()) {
			String sortOrderParam = request.getParameter("_SO");
			String sortBy = request.getParameter("_SB");
			Boolean sortOrder = false;
			if (sortOrderParam != null && sortOrderParam.equals("A")) {
				sortOrder = true;
			}
			if (viewName.equals("BLMSystemGroupListView")) {
				// Only the BLM_STATUS and BLMResourceDetail.IS_AVAILABLE sort keys are mapped
				// here. An absent or unrecognised _SB adds nothing.
				if(sortBy != null){
					SortColumn sortCol;
					switch(sortBy){
					// The BLM_STATUS key sorts on the UES_STATUS column of the
					// uesComponentSubQuery alias.
					case "BLM_STATUS":sortCol =  new SortColumn(Column.getColumn("uesComponentSubQuery", "UES_STATUS"), sortOrder);
					query.addSortColumn(sortCol);
					break;	
					case "BLMResourceDetail.IS_AVAILABLE" :sortCol =  new SortColumn(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), sortOrder);
					query.addSortColumn(sortCol);
					break;
					default: 
						break;
					}	
				}			
			}
		}
	}

	/**
	 * Starts from custom groups linked in FilterToCustomGroupRel and goes through
	 * SMPPolicyDataProvider's group-to-policy association. It keeps this customer's undeleted
	 * BitLocker policies with STATUS 2 and groups by group id and applied computer id to count
	 * policies per pair.
	 */
	private static SelectQuery getSubSelectQueryForCGId(Long customerId)
    {
        SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
        subSelectQuery.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
        subSelectQuery = SMPPolicyDataProvider.getPolicyCustomGroupAssociationQuery(subSelectQuery);
        subSelectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        // The left join keeps policies with no ResourcePolicy row; their policy_resource_id is
        // null. The outer join's equality with ManagedComputer.RESOURCE_ID never matches such
        // rows.
        subSelectQuery.addJoin(new Join("Policy", "ResourcePolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN));
        Criteria view_criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL);
        view_criteria = view_criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
        view_criteria = view_criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
        view_criteria = view_criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        subSelectQuery.setCriteria(view_criteria);
        
        Column policyResourceID = Column.getColumn("ResourcePolicy", "RESOURCE_ID", "policy_resource_id");
        Column groupResourceID = Column.getColumn("CustomGroup", "RESOURCE_ID");
        subSelectQuery.addSelectColumn(policyResourceID);
        subSelectQuery.addSelectColumn(groupResourceID);
        
        String policyCount = "policy_count";
        Column policyIdColumn = Column.getColumn("Policy", "POLICY_ID");
        // COUNT over Policy.POLICY_ID counts every joined row. COUNT over ResourcePolicy.POLICY_ID
        // skips the nulls the left join leaves.
        Column policyCountColumn = policyIdColumn.count();
        subSelectQuery.addSelectColumn(policyCountColumn);
        // The alias is set on the same column object after adding it, so the select list carries
        // the alias. The integer type lets the outer HAVING compare the count with the numbers 0
        // and 1.
        policyCountColumn.setColumnAlias(policyCount);
        policyCountColumn.setDataType("INTEGER");
        policyCountColumn.setType(Types.INTEGER);
        
        String appliedPoliciesCount = "applied_policy_count";
        Column appliedPolicyId = Column.getColumn("ResourcePolicy", "POLICY_ID");
        Column appliedPoliciesCountField = appliedPolicyId.count();
        subSelectQuery.addSelectColumn(appliedPoliciesCountField);
        appliedPoliciesCountField.setColumnAlias(appliedPoliciesCount);
        appliedPoliciesCountField.setDataType("INTEGER");
        appliedPoliciesCountField.setType(Types.INTEGER);
        
        // Grouping by group id and computer id yields one row per group–computer pair, with its
        // two counts.
        List grpList = new ArrayList();
        grpList.add(groupResourceID);
        grpList.add(policyResourceID);
        subSelectQuery.setGroupByClause(new GroupByClause(grpList));
        
        return subSelectQuery;
    }
}
