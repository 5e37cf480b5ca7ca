// Stand-in for the host's add-on framework: after its own licence check (not rebuilt here) the host
// switches an add-on on or off for a customer, or for the whole setup, through the add-on's
// application handler (interface.AddOnsApplicationHandler in its settings).
package com.me.devicemanagement.framework.addons;

import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import org.json.JSONObject;

public final class AddOnsHandler {
    private AddOnsHandler() {
    }

    public static AddOnsApplicationHandler handler() {
        return AddOnSettings.instance("interface.AddOnsApplicationHandler");
    }

    /** Status 1 or 2 switches the add-on on for the customer, 0 off; true when both steps succeed. */
    public static boolean switchForCustomer(int status, Long customerId) {
        AddOnsApplicationHandler handler = handler();
        JSONObject details = new JSONObject().put("customer_id", customerId);
        return handler.addOnPreHandlingForCustomer(status, details) && handler.addOnPostHandlingForCustomer(status, details);
    }

    /** Status 1 or 2 switches the add-on on for the whole setup, 0 off. */
    public static void switchForSetup(int status) {
        AddOnsApplicationHandler handler = handler();
        JSONObject details = new JSONObject().put("status", status);
        handler.addOnPreHandlingForSetup(details);
        handler.addOnPostHandlingForSetup(details);
    }
}
