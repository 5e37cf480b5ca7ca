/*
 * Renders TPM detail cells, with each column alias handled in its own branch. Boolean flags become
 * localized Yes/No or Available/Unavailable labels. The manufacturer ID is resolved to a display
 * name and shortened when long, and a numeric TPM status becomes Available, Unavailable or
 * Unknown. Aliases not listed keep whatever the parent rendering produced.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMTpmTransformer extends NewViewRolecheckerTransformer {

	private Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = BLMTpmTransformer.class.getName();

	@Override
	public void renderCell(TransformerContext tableContext)
	{
		String sourceMethod = "renderCell";
		String columnAlias = null;
		try {
			super.renderCell(tableContext);
			columnAlias = tableContext.getPropertyName();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object presentValue = tableContext.getPropertyValue();

			logger.log(Level.INFO, "{0} : {1} :: Entered into BLMTpmTransformer.renderCell() for the viewName:  {2}", new Object[]{sourceClass, sourceMethod, columnAlias});
			if(columnAlias.equals("BLMTPMDetail.IS_ENABLED") || columnAlias.equals("BLMTPMDetail.IS_ACTIVATED") || columnAlias.equals("BLMTPMDetail.IS_OWNED")){
				if(presentValue != null) {
					// The value is cast to Boolean, so a value of any other type throws. The catch
					// block only logs, so the cell then keeps the parent's rendering.
					if ((Boolean) presentValue) {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.YES", new Object[0]));
					} else {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.NO", new Object[0]));
					}
				}
			} else if(columnAlias.equals("BLMTPMDetail.IS_AVAILABLE")){
				if(presentValue != null) {
					if ((Boolean) presentValue) {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.AVAILABLE", new Object[0]));
					} else {
						columnProperties.put("VALUE", I18N.getMsg("blm.unavailable", new Object[0]));
					}
				} else {
					// Unlike the flag columns above, a missing availability value is shown as
					// Unavailable rather than left unset.
					columnProperties.put("VALUE", I18N.getMsg("blm.unavailable", new Object[0]));
				}
			} else if (columnAlias.equals("BLMTPMDetail.MANUFACTURER_ID_TXT")){

				if(presentValue != null) {
					Object manufacturerFullName = tableContext.getAssociatedPropertyValue("BLMTPMVendor.MANUFACTURER_NAME");
					String manufacturerShortName = presentValue.toString().trim();
					// BitLockerBeanUtil chooses the displayed name from two inputs: the vendor's
					// full name in the associated column and this row's trimmed manufacturer ID.
					columnProperties.put("VALUE", BitLockerBeanUtil.getTPMManufacturerName(manufacturerFullName, manufacturerShortName));

					// Names longer than 20 characters are cut for display. A 26-character name
					// shows its first 20 characters plus ..., and the full text is kept in
					// ACTUAL_VALUE for the mouse-over message.
					if (String.valueOf(columnProperties.get("VALUE")).length() > 20) {
						columnProperties.put("TRIMMED_VALUE", String.valueOf(columnProperties.get("VALUE")).substring(0, 20) + "...");
						columnProperties.put("ACTUAL_VALUE", columnProperties.get("VALUE"));
						columnProperties.put("MESSAGE_DISPLAYER","showMessageOnTextMouseOver");
					}
				} else {
					columnProperties.put("VALUE", "--");
				}
			} else if(columnAlias.equals("BLMResourceDetailsExtension.TPM_STATUS")){
				if(presentValue != null) {
					Integer tpmStatus = (Integer) presentValue;
					// Both the available and the incompatible status codes show Available. Only
					// the unavailable code shows Unavailable, and any other code or a null shows
					// Unknown.
					if(tpmStatus == BLMConstants.TPM_AVAILABLE || tpmStatus == BLMConstants.TPM_INCOMPATIBLE) {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.AVAILABLE", new Object[0]));
					} else if(tpmStatus == BLMConstants.TPM_UNAVAILABLE) {
						columnProperties.put("VALUE", I18N.getMsg("blm.unavailable", new Object[0]));
					} else {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN", new Object[0]));
					}
				} else {
					columnProperties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN", new Object[0]));
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Exception while using transformer for the column name: "+columnAlias, e);
		}
	}
}
