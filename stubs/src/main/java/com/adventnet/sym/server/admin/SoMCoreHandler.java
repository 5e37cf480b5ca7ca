// Stand-in for the host's dispatch of computer and domain events to the registered listeners; the
// host (and so a test) fires an event through it. The host keeps one listener per class, so a
// service started again replaces its earlier listener instead of getting each event twice.
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoMCoreHandler {
    private static final SoMCoreHandler INSTANCE = new SoMCoreHandler();
    private final List<SoMListener> listeners = new CopyOnWriteArrayList<>();

    public static SoMCoreHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addSoMListener(SoMListener listener) {
        listeners.removeIf(old -> old.getClass() == listener.getClass());
        listeners.add(listener);
    }

    public void fireDomainsAdded(SoMEvent[] events) {
        listeners.forEach(listener -> listener.domainsAdded(events));
    }

    public void fireComputersDeleted(SoMEvent[] events) {
        listeners.forEach(listener -> listener.computersDeleted(events));
    }
}
