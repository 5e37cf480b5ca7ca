// Stand-in for the host's queue registry: one DCQueue per queue name the add-on registered.
package com.me.devicemanagement.framework.server.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DCQueueHandler {
    private static final Map<String, DCQueue> QUEUES = new ConcurrentHashMap<>();

    public static DCQueue getQueue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, DCQueue::new);
    }

    public static void addToQueue(String queueName, DCQueueData qData, String data) {
        qData.queueData = data;
        getQueue(queueName).addToQueue(qData);
    }
}
