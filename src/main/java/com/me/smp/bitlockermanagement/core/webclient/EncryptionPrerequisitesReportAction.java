/*
 * Narrows two BitLocker prerequisite report views to Windows computers of the current customer
 * with PREREQUISITE_STATUS 2, then adds view-specific filters.
 * "EncryptionPrerequisitesIncompatibilityReportView" can filter further by the
 * prerequisiteFailureStatus request parameter. "BIOSModeIncompatibilityReportView" adds TPM and
 * BIOS conditions. Both views log an audit event on export. The built criteria replaces the
 * query's criteria before super.setCriteria runs.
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
import com.me.smp.bitlockermanagement.core.utils.BLMWebClientUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class EncryptionPrerequisitesReportAction extends DCViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static String sourceClass = EncryptionPrerequisitesReportAction.class.getName();

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        Criteria criteria = null;
        String viewName = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        logger.logp(Level.INFO, sourceClass, sourceMethod, "Entered for the viewName: " + viewName);
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        try {
            // These base conditions apply to every view name, including views neither branch below
            // matches.
            criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), 2, QueryConstants.EQUAL));
            DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
            if (viewName.equalsIgnoreCase("EncryptionPrerequisitesIncompatibilityReportView")) {
                String failureCase = null;
                failureCase =request.getParameter("prerequisiteFailureStatus");
                // Null, "all" (ignoring case) or any value other than "0" to "4" adds no further
                // filter, so the base filter alone applies.
                if ((failureCase!=null) && (!failureCase.equalsIgnoreCase("all"))) {
                     switch(failureCase)
                    {
                      case "0":
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "OS_SUPPORT"), 2, QueryConstants.EQUAL));
                        break;
                      case "1":
                        // The OR sits inside the argument to and, so it is grouped: base AND
                        // (OS_SUPPORT = 3 OR OS_SUPPORT = 0).
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "OS_SUPPORT"), 3, QueryConstants.EQUAL)
                                .or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "OS_SUPPORT"), 0, QueryConstants.EQUAL)));
                        break;
                      case "2":
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "OS_SUPPORT"), 4, QueryConstants.EQUAL));
                        break;
                      case "3":
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), 2, QueryConstants.EQUAL));
                        break;
                      case "4":
                        criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "GPO_SUPPORT"), 2, QueryConstants.EQUAL));
                        break;
                      default:
                        break;
                    }
                }

                // Called on every request for this view, before and independently of the export
                // check.
                BLMWebClientUtil.invokeBLMReportUsageUpdation(viewName);
                if((request.getParameter("isExport") != null) && request.getParameter("isExport").equalsIgnoreCase("true"))
                {
                    String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    // The export event passes customerId, and a fixed fallback string stands in
                    // when no login name is available.
                    dcEventLogUtil.addEvent(BLMEventConstants.ENCRYPTION_PREREQUISITE_INCOMPATIBILITY_EXPORT, (loginUser!=null ? loginUser :  "\u00c3\u009cnknown"), null,
                            "blm.event.ENCRYPTION_PREREQUISITE_INCOMPATIBILITY_DETAILS_EXPORT" , null, true,customerId);
                }
            }

            if(viewName.equalsIgnoreCase("BIOSModeIncompatibilityReportView")) {
                // Requires TPM_STATUS 1 or 2, grouped as one OR, and a BIOS_TYPE other than 2.
                criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), 1, QueryConstants.EQUAL).or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), 2, QueryConstants.EQUAL)));
                criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "BIOS_TYPE"), 2, QueryConstants.NOT_EQUAL));
                if((request.getParameter("isExport") != null) && request.getParameter("isExport").equalsIgnoreCase("true"))
                {
                    String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    dcEventLogUtil.addEvent(BLMEventConstants.BIOS_INCOMPATIBILITY_EXPORT, (loginUser!=null ? loginUser :  "\u00c3\u009cnknown"), null,
                            "blm.event.BIOS_INCOMPATIBILITY_DETAILS_EXPORT" , null, true,customerId);
                }
            }

            selectQuery.setCriteria(criteria);
            List sortColumns = selectQuery.getSortColumns();
            // A default sort on Resource NAME is added only when the view defines no sort column.
            if(sortColumns.size() == 0) {
                selectQuery.addSortColumn(new SortColumn("Resource", "NAME", true));
                logger.logp(Level.INFO, sourceClass, sourceMethod, "SortColumn added manually");
            }
            logger.logp(Level.INFO, sourceClass, sourceMethod, "Handling criteria for the viewName: " + viewName);
        }
        catch (Exception e) {
            // On an exception, the criteria built before it, the customer filter among them, are
            // still set and super.setCriteria still runs.
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while setting the criteria for the viewName: " + viewName, e);
            selectQuery.setCriteria(criteria);
        }
        super.setCriteria(selectQuery, viewCtx);
    }
}
