// Stand-in for the host's endpoint-security data helpers.
package com.me.smp.common.util;

import com.adventnet.ds.query.SelectQuery;
import java.util.List;

public class SMPDataProviderUtil {
    public static List<Long> getCustomerList() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The query of the config's collections deployed to dynamic groups (ConfigData, CFGDataToPolicy, ...). */
    public SelectQuery getDynamicCGAssociatedCount(int configId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** How many live policies of the type are deployed to the custom group. */
    public int getPolicyCountForCG(Long customGroupId, String policyType) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
