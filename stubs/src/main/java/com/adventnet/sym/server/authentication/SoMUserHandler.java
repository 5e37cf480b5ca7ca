// Stand-in for the host's computer-side user checks: roles from the host tables, and a computer is
// managed by a user who has all computers in scope or a UserResourceMapping row for it.
package com.adventnet.sym.server.authentication;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.HostDB;

public class SoMUserHandler {
    public static boolean isUserInRole(Long loginId, String role) {
        return DMUserHandler.isUserInRole(loginId, role);
    }

    public static boolean isUserManagingComputer(Long loginId, Long resourceId) {
        return isUserInRole(loginId, "All_Managed_Computer")
                || HostDB.value("SELECT 1 FROM UserResourceMapping WHERE LOGIN_ID = ? AND RESOURCE_ID = ?", loginId, resourceId) != null;
    }
}
