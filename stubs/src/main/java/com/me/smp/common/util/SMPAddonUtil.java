// Stand-in for the host's add-on helpers.
package com.me.smp.common.util;

public class SMPAddonUtil {
    /** Regenerates the customer's distribution-server meta data files; true on success. */
    public boolean updatedDSMetaDataFiles(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
