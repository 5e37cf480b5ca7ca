// Stand-in for the host's role handler: users' roles follow the modules of their user-management role.
package com.me.devicemanagement.framework.server.roles.handler;

public class RoleHandlerImpl {
    private static final RoleHandlerImpl INSTANCE = new RoleHandlerImpl();

    public static RoleHandlerImpl getInstance() {
        return INSTANCE;
    }

    public void handleUserModuleRoles() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
