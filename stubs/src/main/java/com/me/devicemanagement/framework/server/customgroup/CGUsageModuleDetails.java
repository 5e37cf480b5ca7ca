// Stand-in for the host's bean of one module's use of a custom group (the group usage page).
package com.me.devicemanagement.framework.server.customgroup;

public class CGUsageModuleDetails {
    private String viewName;
    private int count;
    private String uniqueName;
    private String displayName;

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
