// Stand-in for the host's role-based scoping of queries: a user without all computers in scope sees
// only the custom groups and computers mapped to him.
package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.SelectQuery;

public class RBCAQueryProvider {
    /** Restricts a custom-group query (CustomGroup) to the user's groups. */
    public static SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public static SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginId, boolean isScopedAdmin) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Restricts a computer query (ManagedComputer) to the user's computers. */
    public static SelectQuery getRBCAQueryUsingCG(SelectQuery selectQuery, Long loginId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
