// Stand-in for the host's security audit log: one line per operation on the "SecurityOneLineLogger"
// java.util.logging logger.
package com.me.devicemanagement.framework.server.logger.seconelinelogger;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityOneLineLogger {
    private static final Logger LOGGER = Logger.getLogger("SecurityOneLineLogger");

    public static void log(String module, String operation, Map details, Level level) {
        LOGGER.log(level, "{0}|{1}|{2}", new Object[]{module, operation, details});
    }

    public static void log(String module, String operation, String pattern, Object[] args, Level level) {
        LOGGER.log(level, "{0}|{1}|{2}", new Object[]{module, operation, MessageFormat.format(pattern, args)});
    }
}
