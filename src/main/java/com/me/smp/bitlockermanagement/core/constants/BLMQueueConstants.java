/*
 * Names two listener queues and exposes the inherited SoMQueueConstants values through this class
 * as well.
 */
package com.me.smp.bitlockermanagement.core.constants;

import com.adventnet.sym.server.queue.SoMQueueConstants;

public class BLMQueueConstants implements SoMQueueConstants{
    public static final String QUEUE_BLM_SOM_LISTENER = "blm-som-listener-data";
    public static final String QUEUE_BLM_CG_LISTENER = "blm-cg-listener-data";
}
