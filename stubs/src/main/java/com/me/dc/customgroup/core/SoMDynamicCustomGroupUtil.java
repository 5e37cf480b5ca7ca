// Stand-in for the host's dynamic custom group checks. A dynamic group's (category 2) criteria are
// CustomGroupCriteria rows (host-schema.sql, part "policy"); a row with IS_VISIBLE false uses data
// that is hidden, so the group's members cannot be computed.
package com.me.dc.customgroup.core;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoMDynamicCustomGroupUtil {
    /** For each group id, whether its members can be computed (true: no hidden criterion) or not (false). */
    public static Map checkDynamicCGContainsNonVisibleCriteria(List<Long> groupIds) {
        Map<Long, Boolean> computable = new HashMap<>();
        for (Long groupId : groupIds) {
            computable.put(groupId, HostDB.value("SELECT 1 FROM CustomGroupCriteria WHERE GROUP_RESOURCE_ID = ? AND IS_VISIBLE = FALSE", groupId) == null);
        }
        return computable;
    }
}
