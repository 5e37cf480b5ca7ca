// Stand-in for the host's collection lookups: a collection's configuration is kept in
// CollectionMetaData (host-schema.sql, part "policy").
package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.util.HostDB;

public class CollectionUtilCore {
    /** The configuration (e.g. 1020, BitLocker) the collection carries, or null. */
    public static Integer getConfigIdForCollectionId(Long collectionId) {
        Object configId = HostDB.value("SELECT CONFIG_ID FROM CollectionMetaData WHERE COLLECTION_ID = ?", collectionId);
        return configId == null ? null : ((Number) configId).intValue();
    }
}
