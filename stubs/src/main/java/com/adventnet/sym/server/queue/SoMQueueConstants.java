// Stand-in for the host's interface of queue names; the add-on adds its own.
package com.adventnet.sym.server.queue;

public interface SoMQueueConstants {
}
