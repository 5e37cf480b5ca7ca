// Stand-in for the host's REST marker that a resource works on one customer's data. A plain marker
// here: the stand-in serves one default customer.
package com.me.ems.framework.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface CustomerSegmented {
    boolean requireCustomerID() default false;
}
