// Stand-in for the host's resource lookups on the Resource table.
package com.me.devicemanagement.framework.server.resource;

public class ResourceDataProvider {
    public static String getResourceName(Long resourceId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public static Long getResourceIdFromDB(String name, String domainName, int resourceType, Long customerId, String uniqueValue) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
