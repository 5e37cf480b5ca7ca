/*
 * Builds the query behind a BitLocker drive report view, narrowing it by optional request filters
 * and a default sort. The view framework calls setCriteria with its query and view context. The
 * method reads four filter parameters and ANDs the valid ones onto a customer and OS-platform base
 * criteria. It then swaps in the query from BitLockerDataProvider, attaches the criteria, adjusts
 * sort columns and logs an event on export. The result goes to the parent
 * DCViewRetrieverAction.setCriteria even when a step throws, and the logger and class name are
 * static state set once at class load.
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
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BitLockerReportAction extends DCViewRetrieverAction
{
    private static Logger logger;
    private static String sourceClass;
    
    public void setCriteria(SelectQuery selectQuery, final ViewContext viewCtx) {
        final String sourceMethod = "setCriteria";
        // Only the BitLockerReportView id, matched in any case, gets the customer base criteria
        // and the optional filters below.
        final String viewName = viewCtx.getUniqueId();
        final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Stays null for any other view, so the later setCriteria call on the rebuilt query
        // receives null.
        Criteria criteria = null;
        final HttpServletRequest request = viewCtx.getRequest();
        BitLockerReportAction.logger.info(BitLockerReportAction.sourceClass + " : " + sourceMethod + ":: " + "Entered for the viewName: " + viewName);
        try {
            String protectionStatus = null;
            String encStatus = null;
            String encMethod = null;
            String lockStatus = null;
            // Each parameter may be absent, "all" or a numeric id; the checks below decide which
            // ones become filters.
            protectionStatus = request.getParameter("protectionStatus");
            encStatus = request.getParameter("encryptionStatus");
            encMethod = request.getParameter("encryptionMethod");
            lockStatus = request.getParameter("lockStatus");
            if (viewName.equalsIgnoreCase("BitLockerReportView")) {
                // Base conditions that every optional filter is ANDed onto: resources of the
                // current customer and Computer rows with OS_PLATFORM 1.
                criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
                // A filter is skipped when absent, "all" or not a number, so parseInt never throws
                // and the customer filter always holds. An in-range number is matched as the raw
                // request string.
                if (protectionStatus != null && !protectionStatus.equalsIgnoreCase("all") && protectionStatus.matches("-?\\d{1,9}") && Integer.parseInt(protectionStatus) >= BLMDataDictConstants.ProtectionStatus.UNPROTECTED.getProtectionStatusId() && Integer.parseInt(protectionStatus) <= BLMDataDictConstants.ProtectionStatus.UNKNOWN.getProtectionStatusId()) {
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerStatus", "PROTECTION_STATUS"), protectionStatus, QueryConstants.EQUAL));
                }
                // Uses the same checks with encryption-status bounds: encryptionStatus=1234567890
                // has ten digits, fails the pattern and adds no filter, and a number below
                // FULLYDECRYPTED's id is dropped too.
                if (encStatus != null && !encStatus.equalsIgnoreCase("all") && encStatus.matches("-?\\d{1,9}") && Integer.parseInt(encStatus) >= BLMDataDictConstants.ConversionStatus.FULLYDECRYPTED.getConversionStatusId() && Integer.parseInt(encStatus) <= BLMDataDictConstants.ConversionStatus.DECRYPTIONPAUSED.getConversionStatusId()) {
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS"), encStatus, QueryConstants.EQUAL));
                }
                // Encryption-method ids are accepted from UNKNOWN's id through XTS_AES_256's id,
                // both ends inclusive.
                if (encMethod != null && !encMethod.equalsIgnoreCase("all") && encMethod.matches("-?\\d{1,9}") && Integer.parseInt(encMethod) >= BLMDataDictConstants.EncryptionMethod.UNKNOWN.getEncryptionMethodId() && Integer.parseInt(encMethod) <= BLMDataDictConstants.EncryptionMethod.XTS_AES_256.getEncryptionMethodId()) {
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerStatus", "ENCRYPTION_METHOD"), encMethod, QueryConstants.EQUAL));
                }
                // Lock status is not a range: only the LOCKED or UNLOCKED id passes, and any other
                // number is ignored.
                if (lockStatus != null && !lockStatus.equalsIgnoreCase("all") && lockStatus.matches("-?\\d{1,9}") && (Integer.parseInt(lockStatus) == BLMDataDictConstants.LockStatus.LOCKED.getLockStatusId() || Integer.parseInt(lockStatus) == BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusId())) {
                    criteria = criteria.and(new Criteria(Column.getColumn("BitLockerStatus", "LOCK_STATUS"), lockStatus, QueryConstants.EQUAL));
                }
            }
            // An export is recorded in the event log under the logged-in name; the flag is
            // compared case-insensitively, so "TRUE" counts as well.
            if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
                final String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                // When no login name is available, a fixed fallback name is recorded instead.
                DCEventLogUtil.getInstance().addEvent(BLMEventConstants.BITLOCKER_REPORT_EXPORT, (loginUser != null) ? loginUser : "\u00c3\u009cnknown", null, "blm.event.DRIVE_DETAILS_EXPORT", null, true, customerId);
            }
            final BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            // The view's incoming query is replaced by the one BitLockerDataProvider returns, so
            // the criteria and sort columns below apply to that returned query.
            selectQuery = bitLockerDataProvider.getBitLockerInstalledAndAvailableQuery(selectQuery, true);
            selectQuery.setCriteria(criteria);
            List sortcolumnList = selectQuery.getSortColumns();
            // Rows of the same device are ordered by drive letter
            if (sortcolumnList.size() == 1) {
                final SortColumn sortColumn = (SortColumn)sortcolumnList.get(0);
                if (sortColumn.getColumnName().equals("NAME")) {
                    selectQuery.addSortColumn(new SortColumn("BitLockerDrive", "DRIVE_LETTER", sortColumn.isAscending()));
                }
            }
            else if (sortcolumnList.size() == 0) {
                // With no sort chosen by the view, rows default to descending device name, then
                // ascending drive letter within each device.
                selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
                selectQuery.addSortColumn(new SortColumn("BitLockerDrive", "DRIVE_LETTER", true));
                BitLockerReportAction.logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[] { BitLockerReportAction.sourceClass, sourceMethod });
            }
            BitLockerReportAction.logger.info(BitLockerReportAction.sourceClass + " : " + sourceMethod + ":: " + "Handling criteria for the viewName:" + viewName);
        }
        catch (final Exception e) {
            // A failure anywhere above is only logged, and selectQuery keeps whatever state it had
            // reached, either the incoming query or the rebuilt one.
            BitLockerReportAction.logger.log(Level.SEVERE, BitLockerReportAction.sourceClass + " : " + sourceMethod + ":: " + "Exception while setting the criteria for the viewName: " + viewName, e);
        }
        // Always reached, so the parent receives the query whether or not the steps above
        // completed.
        super.setCriteria(selectQuery, viewCtx);
    }
    
    static {
        // Both statics are set once when the class loads and are shared by every call to
        // setCriteria.
        BitLockerReportAction.logger = Logger.getLogger("WebClientLogger");
        BitLockerReportAction.sourceClass = BitLockerReportAction.class.getName();
    }
}
