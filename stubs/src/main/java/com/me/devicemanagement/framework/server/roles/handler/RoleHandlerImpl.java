// Stand-in for the host's role handler: users' roles follow the modules of their user-management
// role. A user mapped to a role (UsersRoleMapping) holds the login roles (AaaLoginRole) that the
// role's modules (UMRoleModuleRelation) grant (UMModuleRole), for modules this edition has
// (UMModuleExtn); module-granted login roles the role no longer gives are taken away. Other login
// roles, and users mapped to no role, are left as they are.
package com.me.devicemanagement.framework.server.roles.handler;

import com.me.devicemanagement.framework.server.util.HostDB;

public class RoleHandlerImpl {
    private static final RoleHandlerImpl INSTANCE = new RoleHandlerImpl();
    private static final String GRANTED = "SELECT mr.ROLE_NAME FROM UMRoleModuleRelation rm JOIN UMModuleExtn e ON e.UM_MODULE_ID = rm.UM_MODULE_ID "
            + "JOIN UMModuleRole mr ON mr.UM_MODULE_ID = rm.UM_MODULE_ID WHERE rm.UM_ROLE_ID = u.UM_ROLE_ID";

    public static RoleHandlerImpl getInstance() {
        return INSTANCE;
    }

    /** Refreshes the login roles of every user mapped to a user-management role. */
    public void handleUserModuleRoles() {
        HostDB.update("DELETE FROM AaaLoginRole l USING UsersRoleMapping u WHERE l.LOGIN_ID = u.LOGIN_ID "
                + "AND l.ROLE_NAME IN (SELECT ROLE_NAME FROM UMModuleRole) AND l.ROLE_NAME NOT IN (" + GRANTED + ")");
        HostDB.update("INSERT INTO AaaLoginRole (LOGIN_ID, ROLE_NAME) SELECT DISTINCT u.LOGIN_ID, g.ROLE_NAME FROM UsersRoleMapping u "
                + "CROSS JOIN LATERAL (" + GRANTED + ") g ON CONFLICT DO NOTHING");
    }
}
