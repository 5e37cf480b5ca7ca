/*
 * Turns raw BitLocker status values in a list view into display text, one cell at a time. The
 * framework calls renderCell for each cell. The role-checking superclass renders first, and then
 * the VALUE entry of the rendered attributes is overwritten according to the column alias, using
 * BitLockerBeanUtil lookups for volume type, encryption method and encryption flag. Null values
 * become "--", and any exception during conversion is logged and also falls back to "--".
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a transformer class used for BitLocker feature - DataDict.
 * The transformer class is used to handle Features in BlmDataDict.
 *
 **/
public class BLMDataDictTransformer extends NewViewRolecheckerTransformer {
    private static final String SOURCE_CLASS = "BLMDataDictTransformer";
    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext transformercontext) {
        String sourceMethod = "renderCell";
        ViewContext viewcontext = transformercontext.getViewContext();
        String viewName = viewcontext.getUniqueId();
        String displayColumn = transformercontext.getDisplayName();

        LOGGER.log(Level.INFO, "{0} : {1} :: Entered into BLMDataDictTransformer.renderCell() for the viewName: {2} and displayColumn: {3}", new Object[]{SOURCE_CLASS, sourceMethod, viewName, displayColumn});

        try {
            // The superclass runs first so that its rendered attribute map is filled in; the code
            // below only replaces VALUE in that same map.
            super.renderCell(transformercontext);
            String columnAlias = transformercontext.getPropertyName();
            HashMap properties = transformercontext.getRenderedAttributes();
            Object presentValue = transformercontext.getPropertyValue();

            LOGGER.log(Level.INFO, "{0} : {1} :: Entered into BLMVolumeTransformer.renderCell() for the viewName: {2}", new Object[]{SOURCE_CLASS, sourceMethod, columnAlias});
            // A null cell shows "--" whatever its column, so the branches below can assume a
            // non-null value. Columns not named below keep the superclass rendering.
            if(presentValue == null) {
    			properties.put("VALUE", "--");
            } else if(columnAlias.equals("BitLockerStatus.VOLUME_TYPE")) {
                // The cast assumes the column holds an Integer; any other type throws
                // ClassCastException, and the catch turns that into "--".
                Integer value = (Integer) presentValue;
                if(value != null) {
                    properties.put("VALUE", BitLockerBeanUtil.getDriveType(value));
                }
            } else if(columnAlias.equals("BitLockerStatus.ENCRYPTION_METHOD")) {
                Integer value = (Integer) presentValue;
                if(value != null) {
                    properties.put("VALUE", BitLockerBeanUtil.getEncryptionMethod(value));
                }
            } else if(columnAlias.equals("BitLockerStatus.ENCRYPTION_FLAG_ID")) {
                // An empty string falls back to the UNKNOWN flag id before parsing, so a blank
                // cell is looked up as an unknown flag instead of failing in Integer.parseInt. A
                // non-numeric string still throws and ends in the catch.
                String value = presentValue.toString().isEmpty() ? String.valueOf(BLMDataDictConstants.EncryptionFlag.UNKNOWN.getEncryptionFlagId()) : presentValue.toString();
                properties.put("VALUE", BitLockerBeanUtil.getEncryptionFlag(Integer.parseInt(value)));
            }

        } catch (Exception ex) {
            // Even on failure the cell gets "--", so a half-converted value is never left in
            // VALUE.
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + ":: " + "Exception occured while rendering cell value for " + SOURCE_CLASS + ": " + viewName, ex);
            HashMap properties = transformercontext.getRenderedAttributes();
            properties.put("VALUE", "--");
        }
    }
}
