// Stand-in for the host's licence flags of the security add-ons. They answer "not applicable" and
// "not the free edition" unless a test's own call sets them; nothing in the start or settings does.
package com.me.ems.framework.featureflags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityAddOnFlags {
    private static final SecurityAddOnFlags INSTANCE = new SecurityAddOnFlags();
    private final Set<String> applicable = ConcurrentHashMap.newKeySet();
    private volatile boolean freeEdition;

    public static SecurityAddOnFlags getInstance() {
        return INSTANCE;
    }

    public boolean isAddonApplicable(String addOnName) {
        return applicable.contains(addOnName);
    }

    public boolean isSecurityFreeEdition() {
        return freeEdition;
    }

    /** For a test's own call only. */
    public void setFlags(String addOnName, boolean isApplicable, boolean isFreeEdition) {
        if (isApplicable) {
            applicable.add(addOnName);
        } else {
            applicable.remove(addOnName);
        }
        freeEdition = isFreeEdition;
    }
}
