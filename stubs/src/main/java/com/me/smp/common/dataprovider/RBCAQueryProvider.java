// Stand-in for the host's role-based scoping of queries: a user without all computers in scope sees
// only the computers and custom groups mapped to him (UserResourceMapping rows of his login).
package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;

public class RBCAQueryProvider {
    /** Restricts a custom-group query (CustomGroup) to the user's groups. */
    public static SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginId) {
        if (DMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
            return selectQuery;
        }
        List<Long> groups = HostDB.column("SELECT RESOURCE_ID FROM UserResourceMapping WHERE LOGIN_ID = ?", loginId);
        Criteria scope = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), groups.toArray(), 8);
        selectQuery.setCriteria(selectQuery.getCriteria() == null ? scope : selectQuery.getCriteria().and(scope));
        return selectQuery;
    }

    public static SelectQuery getRBCGQueryUsingCG(SelectQuery selectQuery, Long loginId, boolean isScopedAdmin) {
        return getRBCGQueryUsingCG(selectQuery, loginId);
    }

    /** Restricts a computer query (ManagedComputer) to the user's computers. */
    public static SelectQuery getRBCAQueryUsingCG(SelectQuery selectQuery, Long loginId) {
        if (DMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
            return selectQuery;
        }
        Criteria mapped = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("UserResourceMapping", "RESOURCE_ID"), 0)
                .and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, 0));
        selectQuery.addJoin(new Join("ManagedComputer", "UserResourceMapping", mapped, Join.INNER_JOIN));
        return selectQuery;
    }
}
