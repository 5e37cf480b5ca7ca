// Stand-in for the host's application setup.
package com.me.devicemanagement.framework.server.common;

public class DMApplicationHandler {
    public static void setDCModulesInExtn() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
