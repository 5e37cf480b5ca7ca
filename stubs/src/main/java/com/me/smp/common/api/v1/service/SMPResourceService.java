// Stand-in for the host's resource REST service of the endpoint-security add-ons: user scope checks.
// A user with the role All_Managed_Computer has every custom group of the customer in scope; any
// other user only the custom groups mapped to his login (UserResourceMapping). No branch office has a
// distribution server here: every office of the customer's computers (BranchMemberResourceRel) is
// one without.
package com.me.smp.common.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.List;

public class SMPResourceService {
    /** Whether the user has any of the roles. */
    public boolean isUserInRoleList(Long loginId, List<String> roles) {
        return roles.stream().anyMatch(role -> DMUserHandler.isUserInRole(loginId, role));
    }

    /** The custom groups of the request's customer in the user's scope, in id order. */
    public List<Long> getLoginIdBasedCGList(Long loginId, String moduleName) {
        boolean all = DMUserHandler.isUserInRole(loginId, "All_Managed_Computer");
        List<Long> groups = new ArrayList<>();
        for (Object id : HostDB.column("SELECT g.RESOURCE_ID FROM CustomGroup g JOIN Resource r ON r.RESOURCE_ID = g.RESOURCE_ID WHERE r.CUSTOMER_ID = ?"
                + " AND (? OR EXISTS (SELECT 1 FROM UserResourceMapping u WHERE u.LOGIN_ID = ? AND u.RESOURCE_ID = g.RESOURCE_ID)) ORDER BY g.RESOURCE_ID",
                CustomerInfoUtil.getInstance().getCustomerId(), all, loginId)) {
            groups.add(((Number) id).longValue());
        }
        return groups;
    }

    /** Throws RESOURCE_NOT_IN_SCOPE unless the custom group is in the user's scope. */
    public boolean isCGAccessible(Long loginId, Long groupId, String moduleName, boolean isDeploy) throws DCAPIException {
        if (groupId == null || !getLoginIdBasedCGList(loginId, moduleName).contains(groupId)) {
            throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "The custom group is not in your scope");
        }
        return true;
    }

    /** The branch offices of the customer's computers with (none here) or without a distribution server. */
    public List<Long> getBranchOfficeIds(Long customerId, Boolean withDistributionServer) {
        List<Long> offices = new ArrayList<>();
        if (!Boolean.TRUE.equals(withDistributionServer)) {
            for (Object id : HostDB.column("SELECT DISTINCT b.BRANCH_OFFICE_ID FROM BranchMemberResourceRel b JOIN Resource r ON r.RESOURCE_ID = b.RESOURCE_ID"
                    + " WHERE r.CUSTOMER_ID = ? ORDER BY b.BRANCH_OFFICE_ID", customerId)) {
                offices.add(((Number) id).longValue());
            }
        }
        return offices;
    }
}
