// Stand-in for the host's event log: each event is a row of the host table EventLog, with its
// remarks text resolved from the message catalogue ("@@@" separates the remarks arguments).
package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.HostDB;

public class DCEventLogUtil {
    private static final DCEventLogUtil INSTANCE = new DCEventLogUtil();

    public static DCEventLogUtil getInstance() {
        return INSTANCE;
    }

    /** An event of the default customer. */
    public void addEvent(int eventId, String loginName, Object resourceDetails, String remarksKey, Object remarksArgs, boolean isSuccess) throws DCAPIException {
        addEvent(eventId, loginName, resourceDetails, remarksKey, remarksArgs, isSuccess, CustomerInfoUtil.getInstance().getCustomerId());
    }

    public void addEvent(int eventId, String loginName, Object resourceDetails, String remarksKey, Object remarksArgs,
                         boolean isSuccess, Long customerId) throws DCAPIException {
        Object[] args = remarksArgs == null ? new Object[0] : remarksArgs.toString().split("@@@", -1);
        HostDB.update("INSERT INTO EventLog (EVENT_ID, LOGIN_NAME, REMARKS_KEY, REMARKS, CUSTOMER_ID, EVENT_TIME) VALUES (?, ?, ?, ?, ?, ?)",
                eventId, loginName, remarksKey, I18N.getMsg(remarksKey, args), customerId, System.currentTimeMillis());
    }
}
