// Stand-in for the host's REST check that the signed-in user manages the computer named by a request
// parameter (paramKey, a path or query parameter by paramType). HostWebServer's RequestTargetFilter
// refuses the request unless it is a managed computer (of the customer, with checkCustomerRel) that
// the user manages.
package com.me.smp.common.restapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidSMPResourceUser {
    boolean checkCustomerRel() default false;
    String paramKey() default "";
    String paramType() default "path";
}
