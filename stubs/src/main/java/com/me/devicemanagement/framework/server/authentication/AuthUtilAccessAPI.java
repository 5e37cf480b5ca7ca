// Stand-in for the host's access to the signed-in user of the running request.
package com.me.devicemanagement.framework.server.authentication;

public class AuthUtilAccessAPI {
    public Long getLoginID() {
        return DMUserHandler.getCurrentUser().getLoginID();
    }

    public Long getUserID() {
        return DMUserHandler.getCurrentUser().getUserID();
    }

    public String getLoginName() {
        return DMUserHandler.getCurrentUser().getName();
    }

    public String getDomainName() {
        return DMUserHandler.getCurrentUser().getDomainName();
    }
}
