// Stand-in for the host's REST exception: an error code, a message and the HTTP status the host's
// exception mapper answers with.
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import javax.ws.rs.core.Response;

public class DCAPIException extends Exception {
    private final Response.Status status;
    private final String errorCode;

    public DCAPIException(String errorCode, String message, String[] args) {
        this(DCAPIErrorCodes.statusOf(errorCode), errorCode, message, args);
    }

    public DCAPIException(String errorCode, String message) {
        this(errorCode, message, new String[0]);
    }

    public DCAPIException(Response.Status status, Long errorCode, String message, String[] args) {
        this(status, String.valueOf(errorCode), message, args);
    }

    public DCAPIException(Response.Status status, String errorCode, String message, String[] args) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    public Response.Status getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
