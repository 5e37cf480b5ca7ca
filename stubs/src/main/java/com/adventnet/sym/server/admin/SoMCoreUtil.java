// Stand-in for the host's managed-computer lookups.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Criteria;
import com.me.dc.som.core.Computer;

public class SoMCoreUtil {
    private static final SoMCoreUtil INSTANCE = new SoMCoreUtil();

    public static SoMCoreUtil getInstance() {
        return INSTANCE;
    }

    /** The resource id of the managed computer of that name and domain of the customer, or 0. */
    public Long getManagedCompResourceId(Computer computer) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The criteria that keep the managed computers in the signed-in user's scope. */
    public Criteria getScopeCriteria() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
