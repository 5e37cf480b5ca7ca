// Stand-in for the host's queue item: the posted data and where it came from.
package com.me.devicemanagement.framework.server.queue;

import java.util.Map;

public class DCQueueData {
    public Long customerID;
    public Long resourceId;
    public Long remoteOfficeID;
    public Long postTime;
    public int queueDataType;
    public Object queueData;
    public String fileName;
    public String operationValue;
    public Map<String, Object> queueExtnTableData;
    public boolean isAgentQueue;
    public String servletContextPath;
    public String requestURI;
    public String contentType;
}
