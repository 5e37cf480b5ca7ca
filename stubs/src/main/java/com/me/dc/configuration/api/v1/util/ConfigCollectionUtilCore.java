// Stand-in for the host's REST helpers of configuration collections.
package com.me.dc.configuration.api.v1.util;

import javax.ws.rs.container.ContainerRequestContext;

public class ConfigCollectionUtilCore {
    private static final ConfigCollectionUtilCore INSTANCE = new ConfigCollectionUtilCore();

    public static ConfigCollectionUtilCore getInstance() {
        return INSTANCE;
    }

    /** The API version the request's content type names, e.g. "application/...v1+json" gives "v1". */
    public String getMimeVersionFromContentType(ContainerRequestContext requestContext) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
