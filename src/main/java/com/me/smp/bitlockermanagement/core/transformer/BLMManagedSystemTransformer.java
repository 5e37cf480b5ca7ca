/*
 * Renders cells of the BitLocker managed-systems view: resource availability, component enablement
 * status and prerequisite compatibility. renderCell lets the role-checking superclass render
 * first. It then replaces VALUE for the columns it knows, or, for prerequisite status, sets
 * PREFIX_TEXT and a CSS class with an empty VALUE. Other columns keep the superclass output, and
 * any exception is logged and shows "--".
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a transformer class used for BitLocker feature - Managed Systems.
 * The transformer class is used to handle Features in BlmManagedSystem.
 *
 **/
public class BLMManagedSystemTransformer extends NewViewRolecheckerTransformer {
    private static final String SOURCE_CLASS = BLMManagedSystemTransformer.class.getName();
    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext transformercontext) {
        String sourceMethod = "renderCell";
        ViewContext viewcontext = transformercontext.getViewContext();
        String viewName = viewcontext.getUniqueId();
        String displayColumn = transformercontext.getDisplayName();

        LOGGER.log(Level.INFO, "{0} : {1} :: Entered into BLMManagedSystemTransformer.renderCell() for the viewName: {2} and displayColumn: {3}", new Object[]{SOURCE_CLASS, sourceMethod, viewName, displayColumn});

        try {
            super.renderCell(transformercontext);
            String columnAlias = transformercontext.getPropertyName();
            HashMap properties = transformercontext.getRenderedAttributes();
            Object presentValue = transformercontext.getPropertyValue();

            LOGGER.log(Level.INFO, "{0} : {1} :: Entered into BLMManagedSystemTransformer.renderCell() for the viewName:  {2}", new Object[]{SOURCE_CLASS, sourceMethod, columnAlias});
            // Availability is a Boolean column: true and false map to the available and
            // unavailable messages, and null maps to UNKNOWN.
            if (columnAlias.equals("BLMResourceDetail.IS_AVAILABLE")) {
                if (presentValue != null) {
                    // Unboxing assumes a Boolean; any other type throws and falls to the catch.
                    boolean value = (boolean) presentValue;
                    if (value) {
                        properties.put("VALUE", I18N.getMsg("dc.common.AVAILABLE"));
                    } else {
                        properties.put("VALUE", I18N.getMsg("blm.unavailable"));
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            } else if (columnAlias.equalsIgnoreCase("BLM_STATUS")) {
            	// BLM_STATUS ignores its own value and reads the associated UES_STATUS column
            	// instead, with a missing value counting as 0. The value is parsed from its string
            	// form, so a number and a numeric string both work; for example, UES_STATUS "1"
            	// parses to 1 and shows the enabled message.
            	int componentStatus = (transformercontext.getAssociatedPropertyValue("UES_STATUS") != null) ? Integer.parseInt(transformercontext.getAssociatedPropertyValue("UES_STATUS").toString()): 0;
                // Only exactly 1 means enabled; 0, a missing value or any other number shows the
                // yet-to-enable message.
                if (componentStatus == 1) {
                    properties.put("VALUE", I18N.getMsg("dc.security_addon.component.enabled"));
                } else {
                   properties.put("VALUE", I18N.getMsg("dc.security_addon.component.yet_to_enable"));
                }
            } else if (columnAlias.equalsIgnoreCase("BLMResourceDetailsExtension.PREREQUISITE_STATUS")) {
                if (presentValue != null) {
                    int componentStatus = (int) presentValue;
                    // The switch cases need BLMConstants.COMPATIBLE and INCOMPATIBLE to be
                    // compile-time int constants.
                    switch (componentStatus) {
                        case BLMConstants.COMPATIBLE:
                        	// VALUE is emptied so that only the styled prefix text shows in the
                        	// cell; the CSS class selects the success or failed style.
                        	properties.put("VALUE", "");
        					properties.put("PREFIX_TEXT", I18N.getMsg("dc.common.SUCCESS"));
        					properties.put("PREFIX_TEXT_CSS", "smp-status--success");
                            break;
                        case BLMConstants.INCOMPATIBLE:
                        	properties.put("VALUE", "");
        					properties.put("PREFIX_TEXT", I18N.getMsg("blm.status.failed"));
        					properties.put("PREFIX_TEXT_CSS", "smp-status--failed");
                            break;
                        // Any code other than the two known ones shows UNKNOWN without styling.
                        default:
                            properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                            break;
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + ":: " + "Exception occured while rendering cell value for BLMManagedSystemTransformer: " + viewName, ex);
            HashMap properties = transformercontext.getRenderedAttributes();
            properties.put("VALUE", "--");
        }
    }
}
