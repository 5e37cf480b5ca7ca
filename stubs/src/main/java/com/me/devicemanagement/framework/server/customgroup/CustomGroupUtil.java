// Stand-in for the host's custom group utilities: listener registration and dispatch, changing a
// group's members (which tells the listeners which member domains came or went), and the
// groups nested in a group (CustomGroupMemberRel rows whose member is itself a custom group). One
// listener per class: a service started again replaces its earlier listener.
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomGroupUtil {
    private static final List<CustomGroupListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static synchronized void addCustomGroupListener(CustomGroupListener listener) {
        LISTENERS.removeIf(old -> old.getClass() == listener.getClass());
        LISTENERS.add(listener);
    }

    /** Host dispatch: tells every listener that a custom group changed. */
    public static void customGroupModified(CustomGroupEvent event) {
        LISTENERS.forEach(listener -> listener.customGroupModified(event));
    }

    /** Replaces the group's members, then tells the listeners which member domains were added or removed. */
    public static CustomGroupEvent modifyCustomGroup(Long groupId, List<Long> members) {
        String domains = "SELECT DISTINCT r.DOMAIN_NETBIOS_NAME FROM CustomGroupMemberRel m JOIN Resource r ON r.RESOURCE_ID = m.MEMBER_RESOURCE_ID WHERE m.GROUP_RESOURCE_ID = ?";
        Set<String> before = new LinkedHashSet<>(HostDB.<String>column(domains, groupId));
        HostDB.update("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ?", groupId);
        for (Long member : members) {
            HostDB.update("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", groupId, member);
        }
        Set<String> added = new LinkedHashSet<>(HostDB.<String>column(domains, groupId));
        Set<String> removed = new LinkedHashSet<>(before);
        removed.removeAll(added);
        added.removeAll(before);
        CustomGroupEvent event = new CustomGroupEvent();
        event.customGroupID = groupId;
        Object customer = HostDB.value("SELECT CUSTOMER_ID FROM Resource WHERE RESOURCE_ID = ?", groupId);
        event.customerID = customer == null ? null : ((Number) customer).longValue();
        event.cgProperties = new Properties();
        event.cgProperties.put("newDomainAdded", !added.isEmpty());
        event.cgProperties.put("domainRemoved", !removed.isEmpty());
        event.cgProperties.put("newlyAddedDomains", added.toArray(new String[0]));
        event.cgProperties.put("removedDomains", removed.toArray(new String[0]));
        customGroupModified(event);
        return event;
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
