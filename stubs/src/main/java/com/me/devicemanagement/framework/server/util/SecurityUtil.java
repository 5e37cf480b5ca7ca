// Stand-in for the host's request security helpers.
package com.me.devicemanagement.framework.server.util;

import java.net.URI;
import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {
    /** The request path with "." and ".." segments resolved. */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        return URI.create(request.getRequestURI()).normalize().getPath();
    }
}
