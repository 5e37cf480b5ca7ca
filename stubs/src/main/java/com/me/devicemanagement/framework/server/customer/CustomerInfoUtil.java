// Stand-in for the host's customer info: one server (not MSP, not SaaS) whose customers are rows of
// CustomerInfo; the running request's customer is the default customer, the first row. The add-on's
// enabled state is what the add-on's own enable flow last stored (false until then).
package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerInfoUtil {
    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();
    private static final String BLM_ENABLED_PARAM = "IS_BLM_ENABLED";

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isSAS() {
        return false;
    }

    public static boolean isDC() {
        return true;
    }

    public boolean isMSP() {
        return false;
    }

    public Long getCustomerId() {
        return getDefaultCustomer();
    }

    public Long getDefaultCustomer() {
        Object id = HostDB.value("SELECT MIN(CUSTOMER_ID) FROM CustomerInfo");
        return id == null ? null : ((Number) id).longValue();
    }

    public Long[] getCustomerIdsFromDB() {
        List<Long> ids = HostDB.column("SELECT CUSTOMER_ID FROM CustomerInfo ORDER BY CUSTOMER_ID");
        return ids.toArray(new Long[0]);
    }

    public Long[] getCustomers() {
        return getCustomerIdsFromDB();
    }

    /** The customers a user may see: every customer on this (non-MSP) server. */
    public List<Map<Long, String>> getCustomersForLoginUser(Long userId) {
        List<Map<Long, String>> customers = new ArrayList<>();
        for (Map<String, Object> row : HostDB.query("SELECT CUSTOMER_ID, CUSTOMER_NAME FROM CustomerInfo ORDER BY CUSTOMER_ID")) {
            HashMap customer = new HashMap();
            customer.put("CUSTOMER_ID", row.get("customer_id"));
            customer.put("CUSTOMER_NAME", row.get("customer_name"));
            customers.add(customer);
        }
        return customers;
    }

    public Long getCustomerIDForResID(Long resourceId) {
        Object id = HostDB.value("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", resourceId);
        return id == null ? null : ((Number) id).longValue();
    }

    public static boolean isBLMEnabled() {
        return "true".equalsIgnoreCase((String) HostDB.value("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", BLM_ENABLED_PARAM));
    }

    public static void setIsBLMEnabledProperty(String enabled) {
        HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES (?, ?) ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE",
                BLM_ENABLED_PARAM, enabled);
    }
}
