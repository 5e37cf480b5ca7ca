// Stand-in for the host's creation of Resource rows.
package com.adventnet.sym.server.resource;

import com.adventnet.persistence.Row;

public class SoMResourceDataPopulator {
    public static Row addOrUpdateResourceRow(String name, String domainName, int resourceType, Long customerId, String uniqueValue) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
