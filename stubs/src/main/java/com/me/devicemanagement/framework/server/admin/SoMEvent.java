// Stand-in for the host's computer/domain event, handed to SoM listeners.
package com.me.devicemanagement.framework.server.admin;

import java.util.Properties;

public class SoMEvent {
    public Long resourceID;
    public Long customerID;
    public Properties resourceProperties = new Properties();
}
