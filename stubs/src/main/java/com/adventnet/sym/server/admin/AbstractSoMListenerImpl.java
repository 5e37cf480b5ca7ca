// Stand-in for the host's listener adapter: a listener overrides only the events it handles.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

public abstract class AbstractSoMListenerImpl implements SoMListener {
    @Override
    public void domainsAdded(SoMEvent[] events) {
    }

    @Override
    public void computersDeleted(SoMEvent[] events) {
    }
}
