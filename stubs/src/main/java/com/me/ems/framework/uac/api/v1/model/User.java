// Stand-in for the host's signed-in user: a login row of the host's AaaLogin table with its roles.
package com.me.ems.framework.uac.api.v1.model;

import java.security.Principal;
import java.util.Set;

public class User implements Principal {
    private final Long loginID;
    private final Long userID;
    private final String name;
    private final String domainName;
    private final Set<String> roles;

    public User(Long loginID, Long userID, String name, String domainName, Set<String> roles) {
        this.loginID = loginID;
        this.userID = userID;
        this.name = name;
        this.domainName = domainName;
        this.roles = roles;
    }

    @Override
    public String getName() {
        return name;
    }

    public Long getLoginID() {
        return loginID;
    }

    public Long getUserID() {
        return userID;
    }

    public String getDomainName() {
        return domainName;
    }

    public boolean isUserInRole(String role) {
        return roles.contains(role);
    }
}
