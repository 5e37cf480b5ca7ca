/*
 * Filters TPMReportView to the current customer's computers, using three optional TPM flags from
 * the request. It routes the query through BitLockerDataProvider's installed-and-available query.
 * When the request is an export it records an event with the login name and customer id. A
 * descending name sort is added when none is present, exceptions inside the try are logged, and
 * the parent setCriteria always runs after the try.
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
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BLMTpmAction extends DCViewRetrieverAction {
    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = BLMTpmAction.class.getName();

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";

        // These values are computed outside the try, so an exception here propagates to the caller
        // instead of being logged.
        String viewName = viewCtx.getUniqueId();
        Criteria criteria = null;
        HttpServletRequest request = viewCtx.getRequest();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

        logger.info(sourceClass
                + " : "
                + sourceMethod
                + ":: "
                + "Entered into BLMTpmAction.setCriteria() for the viewName: "
                + viewName);

        try {
            String tpmEnabled = null;
            String tpmOwned =  null;
            String tpmActivacted = null;
            // The tpmActivated parameter is read into tpmActivacted.
            tpmEnabled = request.getParameter("tpmEnabled");
            tpmActivacted = request.getParameter("tpmActivated");
            tpmOwned = request.getParameter("tpmOwned");
            
            if (viewName.equalsIgnoreCase("TPMReportView")) {

                criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                // Each of the three flags adds a condition only when present and not "all" in any
                // case, comparing the raw string to its BLMTPMDetail column. For example,
                // tpmEnabled=true with tpmOwned=all yields the customer and IS_ENABLED conditions
                // only.
                if (tpmEnabled != null) {
                    if (!tpmEnabled.equalsIgnoreCase("all")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMTPMDetail", "IS_ENABLED"), tpmEnabled, QueryConstants.EQUAL));
                    } 
                }
                if (tpmOwned != null) {
                    if (!tpmOwned.equalsIgnoreCase("all")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMTPMDetail", "IS_OWNED"), tpmOwned, QueryConstants.EQUAL));
                    } 
                }
                if (tpmActivacted != null) {
                    if (!tpmActivacted.equalsIgnoreCase("all")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMTPMDetail", "IS_ACTIVATED"), tpmActivacted, QueryConstants.EQUAL));
                    }
                }
				// The provider returns the query that replaces the local reference, called with
				// true as its flag. Because this happens before setCriteria, the criteria below
				// lands on the returned query.
				selectQuery = new BitLockerDataProvider().getBitLockerInstalledAndAvailableQuery(selectQuery, true);
            }
			
			// Export logging runs for any view name, whenever isExport equals "true" in any case.
			// A null login name is replaced by a fixed fallback string.
			if(request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")){
					String loginUser = (ApiFactoryProvider.getAuthUtilAccessAPI()).getLoginName();
					DCEventLogUtil.getInstance().addEvent(BLMEventConstants.TPM_REPORT_EXPORT, loginUser==null?"\u00c3\u009cnknown":loginUser, null, "blm.event.TPM_DETAILS_EXPORT", null, true, customerId);
			}
			
            // For view names other than TPMReportView, criteria is still null here and is passed
            // as is.
            selectQuery.setCriteria(criteria);
            List sortColumns = selectQuery.getSortColumns();
            
            // When nothing else has set a sort, Resource.NAME is used with the false (descending)
            // flag.
            if(sortColumns.size()<1)
            {
                selectQuery.addSortColumn(new SortColumn("Resource","NAME",false));
                logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[]{sourceClass, sourceMethod});
            }
            logger.info(sourceClass + " : " + sourceMethod + ":: " + "Handling criteria for the viewName:" + viewName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while setting the criteria for the viewName: " + viewName, e);
        }
        // Runs after the try, so the parent sees the query even when building the filter failed.
        super.setCriteria(selectQuery, viewCtx);
    }

}
