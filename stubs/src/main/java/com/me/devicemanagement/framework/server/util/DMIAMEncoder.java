// Stand-in for the host's encoder of a value spliced into SQL text: quotes are doubled.
package com.me.devicemanagement.framework.server.util;

public class DMIAMEncoder {
    public static String encodeSQL(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
