// Stand-in for the host's listener of computer and domain events.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

public interface SoMListener {
    void domainsAdded(SoMEvent[] events);

    void computersDeleted(SoMEvent[] events);
}
