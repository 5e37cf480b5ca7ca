// Stand-in for the host's REST check that the signed-in user may use the custom group named by a
// request parameter (paramKey, a path or query parameter by paramType). HostWebServer's
// RequestTargetFilter refuses the request unless the group is the customer's and in the user's scope.
package com.me.smp.common.restapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidCGUser {
    boolean checkCustomerRel() default false;
    String paramKey() default "";
    String paramType() default "path";
    String cgCategory() default "";
    String moduleName() default "";
}
