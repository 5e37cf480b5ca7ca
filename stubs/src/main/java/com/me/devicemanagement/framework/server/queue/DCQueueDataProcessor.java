// Stand-in for the host's base class of a queue's processor.
package com.me.devicemanagement.framework.server.queue;

import java.util.logging.Logger;

public abstract class DCQueueDataProcessor {
    protected Logger logger;

    public abstract void processData(DCQueueData qData);
}
