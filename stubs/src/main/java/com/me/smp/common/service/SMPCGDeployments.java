// Stand-in for the host's interface of an add-on's custom-group usage, shown on the group's page.
package com.me.smp.common.service;

import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;

public interface SMPCGDeployments {
    CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID);
}
