// Stand-in for the host's bean of one value a lite filter offers.
package com.me.ems.framework.common.api.v1.model;

public class LiteFilterValue {
    private final Object value;
    private final String displayValue;

    public LiteFilterValue(Object value, String displayValue) {
        this.value = value;
        this.displayValue = displayValue;
    }

    public Object getValue() {
        return value;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
