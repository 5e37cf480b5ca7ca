// Stand-in for the host's base class of a dashboard graph's data producer.
package com.me.devicemanagement.framework.webclient.graphs.data;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class GraphDataProducer {
    public abstract HashMap<String, Long> getGraphValues(String name, HashMap params) throws Exception;

    /** One entry per value of getGraphValues, named and labelled by its key. */
    public LinkedList<GraphEntry> getGraphColumnsWithValues(String name, HashMap params) throws Exception {
        LinkedList<GraphEntry> entries = new LinkedList<>();
        HashMap<String, Long> values = getGraphValues(name, params);
        if (values != null) {
            for (Map.Entry<String, Long> value : values.entrySet()) {
                GraphEntry entry = new GraphEntry();
                entry.setName(value.getKey());
                entry.setLabel(value.getKey());
                entry.setValue(value.getValue());
                entries.add(entry);
            }
        }
        return entries;
    }
}
