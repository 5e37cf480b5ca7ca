// Stand-in for the host's exception of its API request route.
package com.me.ems.framework.common.api.utils;

public class APIException extends RuntimeException {
    public APIException(String message) {
        super(message);
    }
}
