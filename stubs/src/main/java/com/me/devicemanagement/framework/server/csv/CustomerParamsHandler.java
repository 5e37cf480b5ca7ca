// Stand-in for the host's per-customer parameters: rows of the host table CustomerParams.
package com.me.devicemanagement.framework.server.csv;

import com.me.devicemanagement.framework.server.util.HostDB;

public class CustomerParamsHandler {
    private static final CustomerParamsHandler INSTANCE = new CustomerParamsHandler();

    public static CustomerParamsHandler getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateParameter(String name, String value, Long customerId) {
        HostDB.update("INSERT INTO CustomerParams (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?) "
                + "ON CONFLICT (CUSTOMER_ID, PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE", customerId, name, value);
    }
}
