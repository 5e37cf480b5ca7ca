// Stand-in for the host's REST check that a custom group is in the signed-in user's scope. A plain
// marker here: the resource methods themselves check scope.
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
