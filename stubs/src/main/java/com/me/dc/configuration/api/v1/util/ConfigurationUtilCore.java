// Stand-in for the host's configuration helpers.
package com.me.dc.configuration.api.v1.util;

public class ConfigurationUtilCore {
    private static final ConfigurationUtilCore INSTANCE = new ConfigurationUtilCore();

    public static ConfigurationUtilCore getInstance() {
        return INSTANCE;
    }

    /** The platform's name: 1 windows, 2 mac, 3 linux. */
    public String getPlatformInStr(Integer platformId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
