/*
 * Formats BitLocker volume cells. The persistent volume ID loses its braces and is shortened past
 * 25 characters, and the version number is shown as a decimal or as None. Other column aliases
 * keep the parent's rendering, and errors are only logged.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMVolumeTransformer extends NewViewRolecheckerTransformer
{
	private Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = BLMVolumeTransformer.class.getName();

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

			logger.log(Level.INFO, "{0} : {1} :: Entered into BLMVolumeTransformer.renderCell() for the viewName: {2}", new Object[]{sourceClass, sourceMethod, columnAlias});

			if(columnAlias.equals("BitLockerStatus.PERSISTENT_VOLUME_ID")) {

				if (presentValue != null && !presentValue.equals("")) {
					String value = presentValue.toString();
					// Removes every brace, so {AB12-CD34} becomes AB12-CD34 before the length
					// check.
					columnProperties.put("VALUE", value.replace("{","").replace("}",""));

					if (String.valueOf(columnProperties.get("VALUE")).length() > 25) {
						columnProperties.put("TRIMMED_VALUE", String.valueOf(columnProperties.get("VALUE")).substring(0, 25) + "...");
						columnProperties.put("ACTUAL_VALUE", columnProperties.get("VALUE"));
						columnProperties.put("MESSAGE_DISPLAYER","showMessageOnTextMouseOver");
					}
				} else {
					columnProperties.put("VALUE", "--");
				}
			} else if(columnAlias.equals("BitLockerStatus.VERSION")) {

				// Null, an empty string and Integer 0 all show None. Otherwise the value is parsed
				// from its string form, so a non-numeric value throws and is only logged.
				if(presentValue != null && !presentValue.equals("") && !presentValue.equals(0)) {
					Integer value = Integer.parseInt(presentValue+"");
					// Adding 0.0 makes the value a Double, so version 2 is shown as 2.0.
					columnProperties.put("VALUE", value + 0.0);
				} else {
					columnProperties.put("VALUE", "None");
				}

			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while using transformer for the column name: " + columnAlias, e);
		}
	}
}
