// Stand-in for the host's user handler: users, roles and scopes are rows of the host tables AaaLogin
// and AaaLoginRole. Sign-in is not rebuilt: each request runs as one seeded user, kept per thread
// (the seeded admin unless the request names another).
package com.me.devicemanagement.framework.server.authentication;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DMUserHandler {
    public static final String ADMIN_LOGIN = "admin";
    private static final ThreadLocal<DCUser> CURRENT = new ThreadLocal<>();

    public static boolean isUserInRole(Long loginId, String role) {
        return HostDB.value("SELECT 1 FROM AaaLoginRole WHERE LOGIN_ID = ? AND ROLE_NAME = ?", loginId, role) != null;
    }

    /** 0 when the user's scope is all computers, else 1 (scoped to custom groups). */
    public static Long getLoginScope(Long loginId) {
        return isUserInRole(loginId, "All_Managed_Computer") ? 0L : 1L;
    }

    public static String getDefaultAdminRole() {
        return "Administrator";
    }

    /** The user of this thread: the one set for the running request, else the seeded admin. */
    public static DCUser getCurrentUser() {
        DCUser user = CURRENT.get();
        return user != null ? user : getUser(ADMIN_LOGIN);
    }

    public static void setCurrentUser(DCUser user) {
        if (user == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(user);
        }
    }

    /** The seeded user of that login name, or null. */
    public static DCUser getUser(String loginName) {
        List<Map<String, Object>> rows = HostDB.query("SELECT LOGIN_ID, USER_ID, NAME, DOMAINNAME FROM AaaLogin WHERE NAME = ?", loginName);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        Long loginId = ((Number) row.get("login_id")).longValue();
        List<String> roles = HostDB.column("SELECT ROLE_NAME FROM AaaLoginRole WHERE LOGIN_ID = ?", loginId);
        return new DCUser(loginId, ((Number) row.get("user_id")).longValue(), (String) row.get("name"),
                (String) row.get("domainname"), new HashSet<>(roles));
    }
}
