/*
 * Narrows the BitLocker policy list views to the current customer's BitLocker policies. It splits
 * the live and trash lists by the deleted flag and can filter the live list by a status request
 * parameter. When no sort is present it adds a newest-modified-first sort, then hands the query to
 * the parent view retriever. Any exception while building the filter is logged and swallowed, so
 * the parent's setCriteria still runs.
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

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BLMPolicyAction extends DCViewRetrieverAction {

	private Logger logger = Logger.getLogger("WebClientLogger");

	private static String sourceClass = BLMPolicyAction.class.getName();

	public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {
		String sourceMethod = "setCriteria";
		Criteria criteria = null;

		try {
			String viewName = viewContext.getUniqueId();
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			HttpServletRequest request = viewContext.getRequest();

			String policy = "BitLocker";
			String blmPolicyStatus = request.getParameter("blmPolicyStatus");
			
			// The policy-type and customer conditions apply to every view name, so later steps
			// only ever add conditions with AND.
			criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policy, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			
			// The deleted flag picks the list: BitLockerPolicyListView gets IS_DELETED false and
			// BitLockerPolicyTrashListView gets true. Any other view name keeps only the type and
			// customer conditions.
			if (viewName.equalsIgnoreCase("BitLockerPolicyListView") || viewName.equalsIgnoreCase("BitLockerPolicyTrashListView")) {
				if (viewName.equalsIgnoreCase("BitLockerPolicyListView")) {
					criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
				} else if (viewName.equalsIgnoreCase("BitLockerPolicyTrashListView")) {
					criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), true, QueryConstants.EQUAL));
				}
				// The status filter applies only to the live list. If the parameter is absent or
				// "all" in any case, every status is kept; any other value is compared as a raw
				// string against Policy.STATUS.
				if (blmPolicyStatus != null) {
					if (viewName.equalsIgnoreCase("BitLockerPolicyListView") && !blmPolicyStatus.equalsIgnoreCase("all")) {
						criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), blmPolicyStatus, QueryConstants.EQUAL));
					}
				}
			}
			
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}
			
			// The default sort is added only when nothing else has set one. The false flag gives
			// descending order, so the most recently modified policy comes first.
			List sortColumns = selectQuery.getSortColumns();
			if(sortColumns.size()<1)
			{
				selectQuery.addSortColumn(new SortColumn("Policy","MODIFIED_TIME",false));
				logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[]{sourceClass, sourceMethod});
			}
			logger.log(Level.INFO, "{0} : {1} : Finished BLMPolicyAction.setCriteria() for the viewName: {2}", new Object[]{sourceClass, sourceMethod, viewName});

		} catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : "
					+ sourceMethod + ":: "
					+ "Exception occurred while setting criteria for View:", e);
		}
		// The parent still gets the query after a logged exception, carrying whatever criteria had
		// been set before the failure.
		super.setCriteria(selectQuery, viewContext);
	}
}
