// Stand-in for the host's REST request helpers: the request's customer and signed-in user.
package com.me.smp.common.util;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import javax.ws.rs.container.ContainerRequestContext;

public class SMPCtrlRequestUtil {
    public static Long getCustomerIdFromReq(ContainerRequestContext requestContext) {
        return CustomerInfoUtil.getInstance().getCustomerId();
    }

    public static DCUser getUser(ContainerRequestContext requestContext) {
        return (DCUser) requestContext.getSecurityContext().getUserPrincipal();
    }
}
