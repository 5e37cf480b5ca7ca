// Stand-in for the host's REST helpers of configuration collections.
package com.me.dc.configuration.api.v1.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.ws.rs.container.ContainerRequestContext;

public class ConfigCollectionUtilCore {
    private static final ConfigCollectionUtilCore INSTANCE = new ConfigCollectionUtilCore();
    private static final Pattern VERSION = Pattern.compile("(v\\d+)\\+json");

    public static ConfigCollectionUtilCore getInstance() {
        return INSTANCE;
    }

    /** The API version the request's content type names, e.g. "application/...v1+json" gives "v1"; a plain JSON request is of the first version, "v1". */
    public String getMimeVersionFromContentType(ContainerRequestContext requestContext) {
        String contentType = requestContext.getHeaderString("Content-Type");
        Matcher matcher = VERSION.matcher(contentType == null ? "" : contentType);
        return matcher.find() ? matcher.group(1) : "v1";
    }
}
