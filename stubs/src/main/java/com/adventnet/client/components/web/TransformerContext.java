// Stand-in for the host's context of one table cell handed to a column's transformer: the column's
// alias and value, the other values of the row, and the attributes the cell is rendered with
// (VALUE, ICON, PREFIX_TEXT, ...).
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import java.util.HashMap;
import java.util.Map;

public class TransformerContext {
    private final ViewContext viewContext;
    private final String propertyName;
    private final String displayName;
    private final Map<String, Object> row;
    private final HashMap renderedAttributes = new HashMap();

    public TransformerContext(ViewContext viewContext, String propertyName, String displayName, Map<String, Object> row) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.displayName = displayName;
        this.row = row;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getPropertyValue() {
        return row.get(propertyName);
    }

    public Object getAssociatedPropertyValue(String alias) {
        return row.get(alias);
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }
}
