// Stand-in for the host's add-on helpers. This host has no distribution servers, so the customer's
// meta data to refresh is its master meta data.
package com.me.smp.common.util;

import com.adventnet.sym.server.util.DCMetaDataUtil;

public class SMPAddonUtil {
    /** Regenerates the customer's meta data files; true on success. */
    public boolean updatedDSMetaDataFiles(Long customerId) {
        DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
        return true;
    }
}
