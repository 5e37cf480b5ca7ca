// Stand-in for the host's base transformer of a table cell: it renders the value as is, and shows a
// column only to users with the view's roles.
package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;

public class NewViewRolecheckerTransformer {
    public void renderCell(TransformerContext transformerContext) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    protected boolean checkIfColumnRendererable(TransformerContext transformerContext) throws Exception {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
