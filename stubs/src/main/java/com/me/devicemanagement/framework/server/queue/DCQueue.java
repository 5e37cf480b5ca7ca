// Stand-in for the host's queue: items are handed, in order, to the processor the add-on registered
// for the queue (queue.<name>=<class>) on the queue's own worker thread. While an item is pending,
// its queueExtnTableData is a row of the queue's extension table (queue.<name>.extn-table).
package com.me.devicemanagement.framework.server.queue;

import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCQueue {
    private static final Logger LOGGER = Logger.getLogger("QueueLogger");
    private final String name;
    private final String extnTable;
    private final ExecutorService worker;

    DCQueue(String name) {
        this.name = name;
        this.extnTable = AddOnSettings.get("queue." + name + ".extn-table");
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "queue-" + name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void addToQueue(DCQueueData qData) {
        boolean extnRow = extnTable != null && qData.queueExtnTableData != null && !qData.queueExtnTableData.isEmpty();
        if (extnRow) {
            changeExtnRow(qData.queueExtnTableData, true);
        }
        worker.submit(() -> {
            try {
                DCQueueDataProcessor processor = AddOnSettings.instance("queue." + name);
                processor.processData(qData);
            } catch (RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Queue " + name + " failed on " + qData.fileName, e);
            } finally {
                if (extnRow) {
                    changeExtnRow(qData.queueExtnTableData, false);
                }
            }
        });
    }

    /** Waits until every item added so far has been processed. */
    public void awaitIdle() {
        try {
            worker.submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("Queue " + name + " did not drain", e);
        }
    }

    private void changeExtnRow(Map<String, Object> row, boolean add) {
        List<String> columns = new ArrayList<>(row.keySet());
        List<Object> values = new ArrayList<>();
        for (String column : columns) {
            Object value = row.get(column);
            values.add(value instanceof String && ((String) value).matches("-?\\d+") ? Long.valueOf((String) value) : value);
        }
        String sql = add
                ? "INSERT INTO " + extnTable + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")"
                : "DELETE FROM " + extnTable + " WHERE ctid IN (SELECT ctid FROM " + extnTable + " WHERE "
                        + String.join(" AND ", columns.stream().map(c -> c + " = ?").toList()) + " LIMIT 1)";
        HostDB.update(sql, values.toArray());
    }
}
