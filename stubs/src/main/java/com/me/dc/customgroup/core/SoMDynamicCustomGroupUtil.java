// Stand-in for the host's dynamic custom group checks.
package com.me.dc.customgroup.core;

import java.util.List;
import java.util.Map;

public class SoMDynamicCustomGroupUtil {
    /** For each group id, whether its members can be computed (true) or its criteria hide some. */
    public static Map checkDynamicCGContainsNonVisibleCriteria(List<Long> groupIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
