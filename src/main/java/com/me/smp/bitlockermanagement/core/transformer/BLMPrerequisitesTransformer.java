/*
 * Renders the BitLocker prerequisite columns of a device: BIOS mode, TPM status, OS support and
 * group-policy support. renderCell lets the role-checking superclass render, then picks a branch
 * by column alias. Each branch maps the integer code through BLMConstants to a localized message
 * placed in VALUE. A null value shows UNKNOWN in all four branches, while an exception is logged
 * and shows "--". Columns outside these four keep the superclass output.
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
 * This is a transformer class used for BitLocker feature - Prerequisites.
 * The transformer class is used to handle Features in BlmPrerequisite.
 *
 **/
public class BLMPrerequisitesTransformer extends NewViewRolecheckerTransformer {
    private static final String SOURCE_CLASS = BLMPrerequisitesTransformer.class.getName();
    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext transformercontext) {
        String sourceMethod = "renderCell";
        ViewContext viewcontext = transformercontext.getViewContext();
        String viewName = viewcontext.getUniqueId();
        String displayColumn = transformercontext.getDisplayName();

        // logp records the class and method names explicitly instead of letting the logger infer
        // the caller.
        LOGGER.logp(Level.INFO, SOURCE_CLASS, sourceMethod, "Entered into BLMPrerequisiteTransformer.renderCell() for the viewName:" + viewName + "and displayColumn:" + displayColumn);

        try {
            super.renderCell(transformercontext);
            String columnAlias = transformercontext.getPropertyName();
            HashMap properties = transformercontext.getRenderedAttributes();
            Object presentValue = transformercontext.getPropertyValue();

            LOGGER.logp(Level.INFO, SOURCE_CLASS, sourceMethod, "Entered into BLMPrerequisiteTransformer.renderCell() for the viewName: " + columnAlias);
            // BIOS_TYPE, OS_SUPPORT and GPO_SUPPORT match the alias case-insensitively, while
            // TPM_STATUS needs an exact match.
            if (columnAlias.equalsIgnoreCase("BLMResourceDetailsExtension.BIOS_TYPE")) {
                if (presentValue != null) {
                    // Unboxes an Integer; a value of another type throws and ends in the catch
                    // with "--".
                    int value = (int) presentValue;
                    switch (value) {
                        case BLMConstants.LEGACY_BIOS_MODE:
                            properties.put("VALUE", I18N.getMsg("blm.bios.legacy"));
                            break;
                        case BLMConstants.UEFI_BIOS_MODE:
                            properties.put("VALUE", I18N.getMsg("blm.bios.UEFI"));
                            break;
                        // An unrecognised BIOS code shows UNKNOWN, the same as a null value.
                        default:
                            properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                            break;
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            } else if (columnAlias.equals("BLMResourceDetailsExtension.TPM_STATUS")) {
                if (presentValue != null) {
                    int value = (int) presentValue;
                    // TPM_INCOMPATIBLE shows the not-ready message rather than the unavailable
                    // one. Codes outside the three constants show UNKNOWN.
                    switch (value) {
                        case BLMConstants.TPM_AVAILABLE:
                            properties.put("VALUE", I18N.getMsg("dc.common.AVAILABLE"));
                            break;
                        case BLMConstants.TPM_INCOMPATIBLE:
                            properties.put("VALUE",  I18N.getMsg("blm.status.not_ready"));
                            break;
                        case BLMConstants.TPM_UNAVAILABLE:
                            properties.put("VALUE", I18N.getMsg("blm.unavailable"));
                            break;
                        default:
                            properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                            break;
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            } else if (columnAlias.equalsIgnoreCase("BLMResourceDetailsExtension.OS_SUPPORT")) {
                if (presentValue != null) {
                    int value = (int) presentValue;
                    switch (value) {
                        case BLMConstants.BLM_AVAILABLE:
                            properties.put("VALUE", I18N.getMsg("dc.common.AVAILABLE"));
                            break;
                        case BLMConstants.BLM_DISABLED:
                            properties.put("VALUE", I18N.getMsg("blm.status.disabled"));
                            break;
                        case BLMConstants.WMI_FAILURE:
                            properties.put("VALUE", I18N.getMsg("blm.status.wmi_failure"));
                            break;
                        // Unlike the other columns, an unrecognised OS-support code shows
                        // unavailable, not UNKNOWN; only null gives UNKNOWN here.
                        default:
                            properties.put("VALUE", I18N.getMsg("blm.unavailable"));
                            break;
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            } else if (columnAlias.equalsIgnoreCase("BLMResourceDetailsExtension.GPO_SUPPORT")) {
                if (presentValue != null) {
                    int value = (int) presentValue;
                    // GPO support shows YES for every non-null code except GPO_INCOMPATIBLE, so a
                    // code that matches no constant at all still shows YES.
                    if (value == BLMConstants.GPO_INCOMPATIBLE) {
                        properties.put("VALUE", I18N.getMsg("dc.common.NO"));
                    } else {
                        properties.put("VALUE", I18N.getMsg("dc.common.YES"));
                    }
                } else {
                    properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
                }
            }

        } catch (Exception ex) {
            // The cell still gets "--" after an exception, so a partially converted value is not
            // shown.
            LOGGER.logp(Level.SEVERE, SOURCE_CLASS, sourceMethod, "Exception occurred while rendering cell value for BLMPrerequisiteTransformer: " + viewName, ex);
            HashMap properties = transformercontext.getRenderedAttributes();
            properties.put("VALUE", "--");
        }
    }
}
