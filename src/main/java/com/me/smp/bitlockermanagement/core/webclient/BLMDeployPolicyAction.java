/*
 * Builds the filter, default sort and access scope for the BitLocker policy deployment list views
 * before the parent view retriever runs. setCriteria always limits rows to resources of type 101
 * that belong to the current customer. For the three deployment views it also requires an
 * undeleted collection and an undeleted policy with status 2, optionally narrowed by the pid and
 * gid request parameters. It then picks a default sort, adds the custom group category column and
 * passes the query through RBCAQueryProvider for the logged-in user.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BLMDeployPolicyAction extends DCViewRetrieverAction {

	private Logger logger=Logger.getLogger("WebClientLogger");
	
	private static String sourceClass = BLMDeployPolicyAction.class.getName();


	/**
	 * Any exception is only logged, and super.setCriteria still runs on the query as far as it
	 * got. A failure part-way can therefore leave some of these changes applied and others not.
	 */
	@Override
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {

		String sourceMethod = "setCriteria";

		try {
			HttpServletRequest request = viewCtx.getRequest();
			String viewName = viewCtx.getUniqueId();
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Criteria deployPolicyCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),
					101, QueryConstants.EQUAL);
			Criteria filterCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			deployPolicyCrit = deployPolicyCrit.and(filterCriteria);

			
			String policyID = request.getParameter("pid");
			String groupId = request.getParameter("gid");
			
			if (viewName.equalsIgnoreCase("BLMDeployPolicyView") || viewName.equalsIgnoreCase("BLMDeployPolicySummeryView") || viewName.equalsIgnoreCase("BLMPolicyGroupView")) {

					Criteria collDeleted = new Criteria(Column.getColumn("Collection", "IS_DELETED"), false,QueryConstants.EQUAL);
					deployPolicyCrit = deployPolicyCrit.and(collDeleted);
					
					Criteria publishedPolicyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), 2,QueryConstants.EQUAL);
					Criteria policyDeleted = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false,QueryConstants.EQUAL);
					publishedPolicyCriteria=publishedPolicyCriteria.and(policyDeleted);
					
					deployPolicyCrit = deployPolicyCrit.and(publishedPolicyCriteria);
				
				// pid is compared as the raw request string. When the parameter is missing, no
				// condition is added and every matching policy is listed.
				if (policyID != null) {
					deployPolicyCrit = deployPolicyCrit.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL));

				}
				
				// The group filter applies only to BLMPolicyGroupView; gid is ignored on the other
				// two views.
				if (viewName.equalsIgnoreCase("BLMPolicyGroupView")) {
					if(groupId != null) {
						deployPolicyCrit = deployPolicyCrit.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL));
					}
					
				}
			}
			// This replaces any criteria the query already held rather than ANDing onto them.
			query.setCriteria(deployPolicyCrit);
			
			List sortColumns = query.getSortColumns();
			// A default sort is added only when none is set: policy modification time for the
			// group view, and collection modification time for the others.
			if (sortColumns.size() < 1 ) {
				if (viewName.equalsIgnoreCase("BLMPolicyGroupView")) {
					query.addSortColumn(new SortColumn("Policy", "MODIFIED_TIME", false));
				}
				else
				{
					query.addSortColumn(new SortColumn("Collection", "MODIFIED_TIME", false));	
				}

				logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually",
						new Object[] { sourceClass, sourceMethod});

			}
			
			query.addSelectColumn(new Column("CustomGroup", "GROUP_CATEGORY", "CustomGroup.GROUP_CATEGORY"));
			
			// The returned query is used from here on, including in the super.setCriteria call
			// below.
			query = RBCAQueryProvider.getRBCGQueryUsingCG(query, SYMClientUtil.getLoginId(request));

			logger.log(Level.INFO, "{0} : {1} :: Finished for the viewName: {2}", new Object[] { sourceClass, sourceMethod, viewName});

		} catch (Exception e) {
			logger.log(Level.SEVERE, "{0} : {1} :: Exception occurred while setting criteria for View {2}",
					new Object[] { sourceClass, sourceMethod, e});
		}

		super.setCriteria(query, viewCtx);
	}
}
