// Stand-in for the host's registry of Jersey resource classes: add-ons register suppliers of their
// resource classes per API provider; the host's web server serves them.
package com.me.ems.framework.common.core;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class JerseyControllerLoader {
    private static final JerseyControllerLoader INSTANCE = new JerseyControllerLoader();
    private final Map<String, Set<Class<?>>> controllers = new ConcurrentHashMap<>();

    public static JerseyControllerLoader getInstance() {
        return INSTANCE;
    }

    public void addControllerClasses(String provider, Supplier[] suppliers) {
        Set<Class<?>> classes = controllers.computeIfAbsent(provider, key -> new LinkedHashSet<>());
        for (Supplier supplier : suppliers) {
            classes.addAll((Set<Class<?>>) supplier.get());
        }
    }

    public Set<Class<?>> getControllerClasses(String provider) {
        return controllers.getOrDefault(provider, Set.of());
    }
}
