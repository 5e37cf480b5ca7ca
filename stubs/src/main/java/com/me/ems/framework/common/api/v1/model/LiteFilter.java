// Stand-in for the host's bean of a lite filter: its name, title and the values it offers.
package com.me.ems.framework.common.api.v1.model;

import java.util.List;

public class LiteFilter {
    private final String filterID;
    private final String filterName;
    private final String displayName;
    private final List<LiteFilterValue> values;

    /** A filter that offers no values. */
    public LiteFilter(String filterName) {
        this(filterName, filterName, filterName, List.of());
    }

    public LiteFilter(String filterID, String filterName, String displayName, List<LiteFilterValue> values) {
        this.filterID = filterID;
        this.filterName = filterName;
        this.displayName = displayName;
        this.values = values;
    }

    public String getFilterID() {
        return filterID;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<LiteFilterValue> getValues() {
        return values;
    }
}
