/*
 * Lists computers next to their records for deployed BitLocker policies, optionally limited to one
 * policy given by the pid parameter. It left-joins ResourcePolicy to Policy on both policy id and
 * resource id, and selects four ResourcePolicy columns. It keeps only this customer's undeleted
 * BitLocker policies with STATUS 2, marks the query distinct and defaults to a descending name
 * sort. Exceptions are logged and the parent setCriteria still runs.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BLMSystemPolicyAction extends DCViewRetrieverAction
{
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = BLMSystemPolicyAction.class.getName();

    public BLMSystemPolicyAction()
    {
    }

    /**
     * Delegates unchanged to the parent and adds no behaviour of its own.
     */
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String forwardTo) throws Exception
    {
        return super.processPreRendering(viewCtx, request, response, forwardTo);
    }

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		String sourceMethod = "setCriteria";
		logger.log(Level.INFO, "{0} : {1}", new Object[]{sourceClass, sourceMethod});
        try {
			HttpServletRequest request = viewCtx.getRequest();
			String viewName = viewCtx.getUniqueId();
			String policy_id = request.getParameter("pid");
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			// Matching on both policy id and Resource id keeps a ResourcePolicy record beside its
			// own computer only. Because the join is LEFT, policy–computer pairs without a record
			// keep their row, with null status, remarks and applied time.
			Criteria joinCriteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), Column.getColumn("ResourcePolicy", "POLICY_ID"), QueryConstants.EQUAL);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("ResourcePolicy", "RESOURCE_ID"), QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("Policy", "ResourcePolicy", joinCriteria, Join.LEFT_JOIN));
            // Each alias carries the table prefix, for example "ResourcePolicy.STATUS_ID".
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "POLICY_ID", "ResourcePolicy.POLICY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "STATUS_ID", "ResourcePolicy.STATUS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "REMARKS", "ResourcePolicy.REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("ResourcePolicy", "APPLIED_TIME", "ResourcePolicy.APPLIED_TIME"));
			
            Criteria coreCriteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            coreCriteria = coreCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));
            coreCriteria = coreCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            coreCriteria = coreCriteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            // pid is compared as the raw request string. Without it, every policy passing the core
            // criteria is listed.
            if(policy_id != null){
            	coreCriteria = coreCriteria.and(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policy_id, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(coreCriteria);
			// Distinct collapses identical rows that the joins can repeat.
			selectQuery.setDistinct(true);
						
			// When nothing else has set a sort, Resource.NAME is used with the false (descending)
			// flag.
			List sortColumns = selectQuery.getSortColumns();
            if(sortColumns.size()<1)
            {
                selectQuery.addSortColumn(new SortColumn("Resource","NAME",false));
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[]{sourceClass, sourceMethod});
            }
			logger.info(sourceClass + " : " + sourceMethod + ":: "
					+ "Handling criteria for the viewName:" + viewName);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : "
                    + sourceMethod + ":: "
                    + "Exception occurred while setting criteria for View:", ex);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
