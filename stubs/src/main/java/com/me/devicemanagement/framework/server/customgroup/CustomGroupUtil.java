// Stand-in for the host's custom group utilities: listener registration and dispatch, and the
// groups nested in a group (CustomGroupMemberRel rows whose member is itself a custom group).
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Criteria;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomGroupUtil {
    private static final List<CustomGroupListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addCustomGroupListener(CustomGroupListener listener) {
        LISTENERS.add(listener);
    }

    /** Host dispatch: tells every listener that a custom group changed. */
    public static void customGroupModified(CustomGroupEvent event) {
        LISTENERS.forEach(listener -> listener.customGroupModified(event));
    }

    /** The groups given and every group nested in them. */
    public static Set<Long> getAllMappedCGIds(List<Long> groupIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** CustomGroupMemberRel.GROUP_RESOURCE_ID in the group and its nested groups. */
    public static Criteria getCGMemberRelCriteriaWithSubCGs(Long groupId, int level) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
