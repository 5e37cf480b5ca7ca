// Stand-in for the host's custom group event.
package com.me.devicemanagement.framework.server.customgroup;

import java.util.Properties;

public class CustomGroupEvent {
    public Long customGroupID;
    public Long customerID;
    public Properties cgProperties;
}
