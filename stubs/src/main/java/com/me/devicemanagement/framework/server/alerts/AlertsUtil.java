// Stand-in for the host's alerts: each alert is a row of the host table AlertLog (no mail is sent).
package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.HostDB;

public class AlertsUtil {
    private static final AlertsUtil INSTANCE = new AlertsUtil();

    public static AlertsUtil getInstance() {
        return INSTANCE;
    }

    public void addAlert(Long alertType, String remarksKey, Object remarksArgs, Long resourceId, Long customerId) {
        Object[] args = remarksArgs == null ? new Object[0] : remarksArgs.toString().split("@@@", -1);
        HostDB.update("INSERT INTO AlertLog (ALERT_TYPE, REMARKS, RESOURCE_ID, ALERT_TIME) VALUES (?, ?, ?, ?)",
                alertType, I18N.getMsg(remarksKey, args), resourceId, System.currentTimeMillis());
    }
}
