// Stand-in for the host's listener of custom group events.
package com.me.devicemanagement.framework.server.customgroup;

public interface CustomGroupListener {
    void customGroupAdded(CustomGroupEvent event);

    void customGroupDeleted(CustomGroupEvent event);

    void customGroupModified(CustomGroupEvent event);
}
