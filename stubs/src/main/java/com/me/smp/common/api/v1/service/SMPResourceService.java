// Stand-in for the host's resource REST service of the endpoint-security add-ons: user scope checks.
package com.me.smp.common.api.v1.service;

import com.me.dc.common.api.utils.DCAPIException;
import java.util.List;

public class SMPResourceService {
    public boolean isUserInRoleList(Long loginId, List<String> roles) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The custom groups in the user's scope. */
    public List<Long> getLoginIdBasedCGList(Long loginId, String moduleName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Throws RESOURCE_NOT_IN_SCOPE unless the user may use the custom group. */
    public boolean isCGAccessible(Long loginId, Long groupId, String moduleName, boolean isDeploy) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The customer's branch offices (with or without a distribution server). */
    public List<Long> getBranchOfficeIds(Long customerId, Boolean withDistributionServer) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
