// Stand-in for the host's base transformer of a table cell: it renders the value as is, and shows a
// column only to users holding one of the roles the view's definition gives that column
// ("columnRoles": {alias: [roles]}; a column without roles is shown to everyone).
package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewViewRolecheckerTransformer {
    public void renderCell(TransformerContext transformerContext) throws Exception {
        transformerContext.getRenderedAttributes().put("VALUE", transformerContext.getPropertyValue());
    }

    protected boolean checkIfColumnRendererable(TransformerContext transformerContext) throws Exception {
        JSONObject columnRoles = transformerContext.getViewContext().getDefinition().optJSONObject("columnRoles");
        JSONArray roles = columnRoles == null ? null : columnRoles.optJSONArray(transformerContext.getPropertyName());
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (DMUserHandler.getCurrentUser().isUserInRole(roles.getString(i))) {
                return true;
            }
        }
        return roles == null;
    }

    /** The host's page asks this before it renders the column. */
    public boolean isColumnRendered(TransformerContext transformerContext) throws Exception {
        return checkIfColumnRendererable(transformerContext);
    }
}
