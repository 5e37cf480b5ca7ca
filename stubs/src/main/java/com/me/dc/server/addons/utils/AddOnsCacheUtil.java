// Stand-in for the host's cache of enabled add-ons: the names of the add-ons marked enabled.
package com.me.dc.server.addons.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AddOnsCacheUtil {
    private static final Set<String> ENABLED = ConcurrentHashMap.newKeySet();

    public static void addOrUpdateAddOnsParamsCache(String addOnName) {
        ENABLED.add(addOnName);
    }

    public static void removeAddOnInCache(String addOnName) {
        ENABLED.remove(addOnName);
    }
}
