// Stand-in for the host's configuration helpers.
package com.me.dc.configuration.api.v1.util;

import java.util.List;

public class ConfigurationUtilCore {
    private static final ConfigurationUtilCore INSTANCE = new ConfigurationUtilCore();
    private static final List<String> PLATFORMS = List.of("windows", "mac", "linux");

    public static ConfigurationUtilCore getInstance() {
        return INSTANCE;
    }

    /** The platform's name: 1 windows, 2 mac, 3 linux; null for another id. */
    public String getPlatformInStr(Integer platformId) {
        return platformId != null && platformId >= 1 && platformId <= PLATFORMS.size() ? PLATFORMS.get(platformId - 1) : null;
    }
}
