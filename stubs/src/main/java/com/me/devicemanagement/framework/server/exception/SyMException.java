// Stand-in for the host's checked exception of its server operations.
package com.me.devicemanagement.framework.server.exception;

public class SyMException extends Exception {
    public SyMException(String message) {
        super(message);
    }

    public SyMException(String message, Throwable cause) {
        super(message, cause);
    }
}
