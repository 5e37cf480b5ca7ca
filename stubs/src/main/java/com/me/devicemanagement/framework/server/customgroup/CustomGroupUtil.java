// Stand-in for the host's custom group utilities: listener registration and dispatch, and the
// groups nested in a group (CustomGroupMemberRel rows whose member is itself a custom group).
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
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
        Set<Long> groups = new LinkedHashSet<>(groupIds);
        Deque<Long> pending = new ArrayDeque<>(groupIds);
        while (!pending.isEmpty()) {
            List<Long> nested = HostDB.column("SELECT m.MEMBER_RESOURCE_ID FROM CustomGroupMemberRel m "
                    + "JOIN CustomGroup g ON g.RESOURCE_ID = m.MEMBER_RESOURCE_ID WHERE m.GROUP_RESOURCE_ID = ?", pending.pop());
            for (Long group : nested) {
                if (groups.add(group)) {
                    pending.push(group);
                }
            }
        }
        return groups;
    }

    /** CustomGroupMemberRel.GROUP_RESOURCE_ID in the group and its nested groups. */
    public static Criteria getCGMemberRelCriteriaWithSubCGs(Long groupId, int level) {
        return new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), getAllMappedCGIds(List.of(groupId)).toArray(), 8);
    }
}
