// Stand-in for the host's listener of custom group events.
package com.me.devicemanagement.framework.server.customgroup;

public interface CustomGroupListener {
    void customGroupModified(CustomGroupEvent event);
}
