// Stand-in for the host's reading of an add-on's configuration: the add-on's registrations (service,
// servlet, queues, factory keys, host interfaces, scheduler workflows, views) come from one
// properties file in its resources, named by the system property addon.settings.
package com.me.devicemanagement.framework.server.starter;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class AddOnSettings {
    private static Properties settings;

    private AddOnSettings() {
    }

    public static synchronized Properties get() {
        if (settings == null) {
            String name = System.getProperty("addon.settings", "bitlocker-addon.properties");
            Properties props = new Properties();
            try (InputStream in = AddOnSettings.class.getClassLoader().getResourceAsStream(name)) {
                if (in == null) {
                    throw new IllegalStateException("Add-on settings not found: " + name);
                }
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Add-on settings unreadable: " + name, e);
            }
            settings = props;
        }
        return settings;
    }

    public static String get(String key) {
        return get().getProperty(key);
    }

    /** Every entry whose key starts with the prefix, keyed by the rest of the key. */
    public static Map<String, String> withPrefix(String prefix) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (String key : get().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                entries.put(key.substring(prefix.length()), get().getProperty(key));
            }
        }
        return entries;
    }

    /** A new instance of the class registered under the key, or null when none is. */
    public static <T> T instance(String key) {
        String className = get(key);
        if (className == null) {
            return null;
        }
        try {
            return (T) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + " for " + key, e);
        }
    }
}
