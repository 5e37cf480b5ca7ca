// Stand-in for the host's application setup: setDCModulesInExtn records which user-management
// modules this edition has (UMModuleExtn). This server is one edition with every module that
// grants roles (UMModuleRole).
package com.me.devicemanagement.framework.server.common;

import com.me.devicemanagement.framework.server.util.HostDB;

public class DMApplicationHandler {
    public static void setDCModulesInExtn() {
        HostDB.update("INSERT INTO UMModuleExtn (UM_MODULE_ID) SELECT DISTINCT UM_MODULE_ID FROM UMModuleRole ON CONFLICT DO NOTHING");
    }
}
