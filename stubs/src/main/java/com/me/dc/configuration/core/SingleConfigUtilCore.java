// Stand-in for the host's checks and values of a single-configuration collection request.
package com.me.dc.configuration.core;

import java.util.Map;

public class SingleConfigUtilCore {
    private static final SingleConfigUtilCore INSTANCE = new SingleConfigUtilCore();

    public static SingleConfigUtilCore getInstance() {
        return INSTANCE;
    }

    /** Whether the request has every field the configuration needs. */
    public boolean checkValidApiProps(Map configFieldsMap, int configId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The deploy action: deploy now, or save and deploy at the agents' next contact. */
    public String getDeployAction(Boolean isImmediate) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
