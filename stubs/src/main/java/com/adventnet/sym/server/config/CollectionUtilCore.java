// Stand-in for the host's collection lookups.
package com.adventnet.sym.server.config;

public class CollectionUtilCore {
    /** The configuration (e.g. 1020, BitLocker) the collection carries. */
    public static Integer getConfigIdForCollectionId(Long collectionId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
