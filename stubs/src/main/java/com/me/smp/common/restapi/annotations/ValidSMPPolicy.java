// Stand-in for the host's REST check on the policy id in the request (path parameter policyID).
// HostWebServer's RequestTargetFilter refuses the request unless the policy exists, is the customer's
// (checkCustomerRel), is of policyType and, when policyStatus is set, is in that status.
package com.me.smp.common.restapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidSMPPolicy {
    boolean checkCustomerRel() default false;
    String policyType() default "";
    int policyStatus() default -1;
}
