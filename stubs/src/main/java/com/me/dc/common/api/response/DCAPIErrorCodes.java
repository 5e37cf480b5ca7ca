// Stand-in for the host's REST error codes: each code names itself and carries the HTTP status the
// host answers with.
package com.me.dc.common.api.response;

import java.util.Map;
import javax.ws.rs.core.Response;

public class DCAPIErrorCodes {
    public static final String CONFIG_INVALID_INPUT_DATA = "CONFIG_INVALID_INPUT_DATA";
    public static final String CONFIG_TARGET_OUT_OF_SCOPE = "CONFIG_TARGET_OUT_OF_SCOPE";
    public static final String INCORRECT_PATH_PARAM = "INCORRECT_PATH_PARAM";
    public static final String INCORRECT_REQUEST_DATA = "INCORRECT_REQUEST_DATA";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";
    public static final String INVALID_DATA = "INVALID_DATA";
    public static final String INVALID_ENTITY = "INVALID_ENTITY";
    public static final String NO_CONTENT = "NO_CONTENT";
    public static final String RESOURCE_NOT_AVAILABLE = "RESOURCE_NOT_AVAILABLE";
    public static final String RESOURCE_NOT_IN_SCOPE = "RESOURCE_NOT_IN_SCOPE";
    public static final String UAC_AUTHENTICATION_FAILED = "UAC_AUTHENTICATION_FAILED";

    private static final Map<String, Response.Status> STATUS = Map.of(
            CONFIG_TARGET_OUT_OF_SCOPE, Response.Status.FORBIDDEN,
            INTERNAL_ERROR, Response.Status.INTERNAL_SERVER_ERROR,
            NO_CONTENT, Response.Status.NOT_FOUND,
            RESOURCE_NOT_AVAILABLE, Response.Status.NOT_FOUND,
            RESOURCE_NOT_IN_SCOPE, Response.Status.FORBIDDEN,
            UAC_AUTHENTICATION_FAILED, Response.Status.UNAUTHORIZED);

    public static Response.Status statusOf(String errorCode) {
        return STATUS.getOrDefault(errorCode, Response.Status.BAD_REQUEST);
    }
}
