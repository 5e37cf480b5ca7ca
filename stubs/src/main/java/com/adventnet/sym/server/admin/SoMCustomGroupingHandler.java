// Stand-in for the host's built-in custom groups.
package com.adventnet.sym.server.admin;

public class SoMCustomGroupingHandler {
    /** The resource id of the customer's "all managed computers" group (category 10) of that type. */
    public static Long getAllManagedGroupResourceId(Long customerId, int groupType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
