// Stand-in for the host's REST check that the custom group in the path parameter paramKey is in the
// signed-in user's scope. HostWebServer's RequestTargetFilter refuses the request unless the group is
// the customer's and in the user's scope.
package com.me.smp.common.restapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidScopeCGUser {
    boolean checkCustomerRel() default false;
    String paramKey() default "";
    String moduleName() default "";
}
