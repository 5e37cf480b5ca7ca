// Stand-in for the host's re-authentication: the password given is checked against the seeded
// password (stored as its SHA-256 hex) of the user and domain named.
package com.me.devicemanagement.framework.server.authentication;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import org.json.JSONObject;

public class AuthHandlerAPI {
    public boolean login(JSONObject authDetails) {
        String password = authDetails.optString("Password", null);
        if (password == null) {
            return false;
        }
        String domain = authDetails.isNull("DomainName") ? "-" : authDetails.optString("DomainName", "-");
        Object stored = HostDB.value("SELECT PASSWORD FROM AaaLogin WHERE NAME = ? AND DOMAINNAME = ?",
                authDetails.optString("UserName"), domain);
        return stored != null && stored.equals(hash(password));
    }

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
