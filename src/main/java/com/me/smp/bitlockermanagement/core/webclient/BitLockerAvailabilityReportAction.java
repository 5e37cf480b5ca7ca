/*
 * Narrows the rows of a report view before they are fetched, using the current customer and
 * request parameters. For the availability view it builds an AND chain from the customer, the
 * platform column and the optional blmAvailable and tpmAvailable filters, then passes the query
 * through BitLockerDataProvider. For any view, an export request logs an event, the built criteria
 * replace the query's criteria, and a name sort is added when none exists. The parent setCriteria
 * runs last.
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

public class BitLockerAvailabilityReportAction extends DCViewRetrieverAction
{
    private static Logger logger=Logger.getLogger("WebClientLogger");
    private static String sourceClass = BitLockerAvailabilityReportAction.class.getName();
    /**
     * Any exception inside the try is logged and swallowed, so super.setCriteria still runs with
     * whatever state sq had reached when it failed.
     */
    public void setCriteria(SelectQuery sq, ViewContext vc)
    {
        String sourceMethod = "setCriteria";
        String viewName = vc.getUniqueId();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
       	Criteria criteria = null;
        HttpServletRequest request = vc.getRequest();
        String tpmAvailable = "";
		String blmAvailable = "";
        logger.info(sourceClass+ " : "+sourceMethod+":: "+"Entered for the viewName: "+viewName);
        try
        {
            // Either parameter is null when absent, and null or "all" both skip that filter.
            tpmAvailable = request.getParameter("tpmAvailable");
            blmAvailable = request.getParameter("blmAvailable");
            if (viewName.equalsIgnoreCase("BitLockerAvailabilityReportView")) {
				criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),1, QueryConstants.EQUAL));
				if (blmAvailable != null && !blmAvailable.equalsIgnoreCase("all")) {
					// Other values are ignored: blmAvailable=yes adds no filter. Both true and
					// false are matched case-insensitively, but the string is compared against
					// IS_AVAILABLE exactly as it was sent.
					if (blmAvailable.equalsIgnoreCase("true") || blmAvailable.equalsIgnoreCase("false")) {
						criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"),
								blmAvailable, QueryConstants.EQUAL));
					}
				}
				// A missing TPM detail row means no TPM is available
				if (tpmAvailable != null && !tpmAvailable.equalsIgnoreCase("all")) {
					// The numeric forms "1" and "2" must match exactly, while "true" and "false"
					// may be in any case.
					if (tpmAvailable.equalsIgnoreCase("false") || tpmAvailable.equals("2")) {
						// EQUAL with a null value matches rows where no BLMTPMDetail
						// row joined, so "false" (the lite filter's "2") selects machines without TPM details.
						criteria = criteria.and(new Criteria(Column.getColumn("BLMTPMDetail", "ID"),
								null, QueryConstants.EQUAL));
					} else if (tpmAvailable.equalsIgnoreCase("true") || tpmAvailable.equals("1")) {
						// NOT_EQUAL with null is the opposite test: a TPM detail row exists.
						criteria = criteria.and(new Criteria(Column.getColumn("BLMTPMDetail", "ID"),
								null, QueryConstants.NOT_EQUAL));
					}
				}
                // Only this view gets the BitLocker joins; for any other view criteria stays null
                // and the setCriteria call below clears the query's criteria.
                sq = (new BitLockerDataProvider().getBitLockerInstalledAndAvailableQuery(sq,true));
            }
            // This check runs for every view, not only the availability view, so any export
            // through this action is logged.
            String isExport = request.getParameter("isExport");
            if ((isExport != null) && (isExport.equalsIgnoreCase("true")))
            {
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                // A missing login name is replaced by a fixed placeholder, so the event always
                // records some user.
                if (loginUser == null)
                {
                    loginUser = "\u00c3\u009cnknown";
                }
                // The event is recorded for the current customer before the criteria are applied,
                // so it is logged even if a later step throws.
                DCEventLogUtil.getInstance().addEvent(BLMEventConstants.BITLOCKER_AVAILABILITY_EXPORT, loginUser, null, "blm.event.BITLOCKER_AVAILABILITY_DETAILS_EXPORT", null, true, customerId);
            }
            // This replaces any criteria already on sq instead of adding to them.
            sq.setCriteria(criteria);
            List sortColumns = sq.getSortColumns();
            // The fallback sort on Resource NAME is added only when the view has no sort columns,
            // so any existing sort is kept.
            if ( sortColumns.size() == 0 ) {
                sq.addSortColumn(new SortColumn("Resource", "NAME", false));
                logger.log( Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[]{ sourceClass, sourceMethod });
            }
            logger.info(sourceClass+ " : "+sourceMethod+":: "+"Handling criteria for the viewName:"+viewName);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, sourceClass+ " : "+sourceMethod+":: "+"Exception while setting the criteria for the viewName: "+viewName, e);
        }
        // The parent runs after the query is changed, so it sees the final criteria and sort
        // columns.
        super.setCriteria(sq, vc);
    }
}
