// Stand-in for the host's web-client helpers.
package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.io.IOException;
import java.io.Reader;
import javax.servlet.http.HttpServletRequest;

public class SYMClientUtil {
    private static final SYMClientUtil INSTANCE = new SYMClientUtil();

    public static SYMClientUtil getInstance() {
        return INSTANCE;
    }

    /** The login id of the request's signed-in user. */
    public static Long getLoginId(HttpServletRequest request) {
        return DMUserHandler.getCurrentUser().getLoginID();
    }

    /** A reader of the request body in the request's character encoding (UTF-8 when none is given). */
    public Reader getProperEncodedReader(HttpServletRequest request, Reader reader) throws IOException {
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        return request.getReader();
    }
}
