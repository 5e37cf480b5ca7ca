// Stand-in for the host's domain utilities.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Criteria;
import java.util.List;

public class SoMADUtil {
    private static final SoMADUtil INSTANCE = new SoMADUtil();

    public static SoMADUtil getInstance() {
        return INSTANCE;
    }

    /** The managed domains matching the criteria, each as Properties with DOMAIN_NETBIOS_NAME. */
    public List getAllManagedDomains(Criteria criteria) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Whether the customer's computers are told apart by a unique value beside name and domain. */
    public boolean getUniqueIDStatus(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
