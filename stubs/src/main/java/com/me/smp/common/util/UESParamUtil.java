// Stand-in for the host's endpoint-security parameters: rows of the host table UESParams; a
// customer's parameter is stored under "<name>_<customer id>".
package com.me.smp.common.util;

import com.me.devicemanagement.framework.server.util.HostDB;

public class UESParamUtil {
    public static String getUESParameter(String name) {
        return getUESParameterFromDB(name);
    }

    public static String getUESParameterFromDB(String name) {
        return (String) HostDB.value("SELECT PARAM_VALUE FROM UESParams WHERE PARAM_NAME = ?", name);
    }

    public static String getUESParameterFromDBWithCusID(String name, Long customerId) {
        return getUESParameterFromDB(name + "_" + customerId);
    }

    public static void addOrUpdateUESParameter(String name, String value) {
        if (HostDB.update("UPDATE UESParams SET PARAM_VALUE = ? WHERE PARAM_NAME = ?", value, name) == 0) {
            HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES (?, ?)", name, value);
        }
    }

    public static void addOrUpdateUESParameterWithCusID(String name, String value, Long customerId) {
        addOrUpdateUESParameter(name + "_" + customerId, value);
    }

    public static void deleteUESParameter(String name) {
        HostDB.update("DELETE FROM UESParams WHERE PARAM_NAME = ?", name);
    }
}
