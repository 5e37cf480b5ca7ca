// Stand-in for the host's factory of its service APIs; add-on implementations are looked up by
// factory key in the add-on's settings file (factory.<KEY>=<class>).
package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.authentication.AuthHandlerAPI;
import com.me.devicemanagement.framework.server.authentication.AuthUtilAccessAPI;
import com.me.devicemanagement.framework.server.demo.DemoUtilAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;

public class ApiFactoryProvider {
    private static final AuthUtilAccessAPI AUTH_UTIL = new AuthUtilAccessAPI();
    private static final AuthHandlerAPI AUTH_HANDLER = new AuthHandlerAPI();
    private static final FileAccessAPI FILE_ACCESS = new FileAccessAPI();
    private static final CryptoAPI CRYPTO = new CryptoAPI();
    private static final SchedulerAPI SCHEDULER = new SchedulerAPI();
    private static final DemoUtilAPI DEMO_UTIL = new DemoUtilAPI();

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH_UTIL;
    }

    public static AuthHandlerAPI getAuthHandlerAPI() {
        return AUTH_HANDLER;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS;
    }

    public static CryptoAPI getCryptoAPI() {
        return CRYPTO;
    }

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER;
    }

    public static DemoUtilAPI getDemoUtilAPI() {
        return DEMO_UTIL;
    }

    /** A new instance of the class the add-on registered under the factory key. */
    protected static Object getImplClassInstance(String key) {
        Object instance = AddOnSettings.instance("factory." + key);
        if (instance == null) {
            throw new IllegalStateException("No implementation registered for factory key " + key);
        }
        return instance;
    }
}
