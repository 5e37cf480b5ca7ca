// Stand-in for the host's REST check that a policy id in the request belongs to the customer. A
// plain marker here: the resource methods themselves look the policy up.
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
