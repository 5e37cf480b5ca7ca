// Stand-in for the host's demo-mode switch: the host setting host.demo.mode (a system property),
// off unless set.
package com.me.devicemanagement.framework.server.demo;

public class DemoUtilAPI {
    public boolean isDemoMode() {
        return Boolean.getBoolean("host.demo.mode");
    }
}
