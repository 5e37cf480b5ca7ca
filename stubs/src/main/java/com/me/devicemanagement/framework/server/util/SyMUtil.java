// Stand-in for the host's general utilities: the persistence layer, server parameters (rows of the
// host table SyMParameter), JSON parsing and string helpers.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.TimeZone;
import org.json.JSONObject;

public class SyMUtil {
    public static Persistence getPersistence() {
        return Persistence.getInstance();
    }

    public static String getSyMParameter(String name) {
        return (String) HostDB.value("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", name);
    }

    public static JSONObject convertStringToJSONObject(String text) {
        return new JSONObject(text);
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String getUserTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /** Decodes the Base64 of a UTF-16LE string, the form the web client sends passwords in. */
    public static String decodeAsUTF16LE(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_16LE);
    }
}
