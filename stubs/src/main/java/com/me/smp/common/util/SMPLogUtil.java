// Stand-in for the host's logging helper of the endpoint-security add-ons.
package com.me.smp.common.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class SMPLogUtil {
    public static void addLog(Logger logger, Level level, String message, Object[] params, Throwable error) {
        LogRecord record = new LogRecord(level, message);
        record.setParameters(params);
        record.setThrown(error);
        record.setLoggerName(logger.getName());
        logger.log(record);
    }
}
