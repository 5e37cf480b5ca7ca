/*
 * Formats cells of BitLocker encryption-status views: disk sizes, device type, key protector type
 * and an aggregated encryption status. renderCell fetches the rendered-attribute map before
 * calling the superclass, so the catch can write "--" into it. A first if/else chain converts
 * values column by column. A separate check then handles ENC_MIN_STATUS, combining it with the
 * associated ENC_MAX_STATUS, ENC_AVG_STATUS and ENC_MAX_PERCENTAGE values into a status bean.
 * deviceType maps a numeric device type id to an i18n key, which renderCell resolves through I18N.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.common.api.v1.model.StatusBean;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BLMEncStatusTransformer extends NewViewRolecheckerTransformer {
	private Logger logger = Logger.getLogger("WebClientLogger");
	private static String sourceClass = BLMEncStatusTransformer.class.getName();
	@Override
	public void renderCell(TransformerContext transformercontext) {
		String sourceMethod="renderCell";
		String columnAlias = null;
		// Fetched outside the try so that the catch can still write the fallback "--" into the
		// same map.
		HashMap properties = transformercontext.getRenderedAttributes();
		try {
			super.renderCell(transformercontext);
			ViewContext viewcontext = transformercontext.getViewContext();
			columnAlias = transformercontext.getPropertyName();
			Object presentValue = transformercontext.getPropertyValue();
			String displayColumn = transformercontext.getDisplayName();
			String i18nValue = null;
			String viewName = viewcontext.getUniqueId();
			HttpServletRequest request = viewcontext.getRequest();
			request.getParameter("isExport");
			logger.info(sourceClass + " : " + sourceMethod + ":: " + "Entered into the viewName: " + viewName + "and displayColumn: " + displayColumn);
			// Null cells become "--" here. ENC_MIN_STATUS is handled separately below and replaces
			// this with the UNKNOWN message.
			if (presentValue == null) {
				properties.put("VALUE", "--");
			} else if ((columnAlias.equalsIgnoreCase("TOTAL_DISK_SIZE")) || 
					(columnAlias.equalsIgnoreCase("BitLockerStatus.DRIVE_SIZE"))) {
				// The value must be a Long byte count; BitLockerBeanUtil scales it to a larger
				// decimal unit for display.
				properties.put("VALUE", BitLockerBeanUtil.convertByteToHigherDecimalUnits((Long)presentValue));
			} else if ((columnAlias.equalsIgnoreCase("DRIVE_TYPE")) || 
					(columnAlias.equalsIgnoreCase("BLMResourceDetail.DEVICE_TYPE"))) {
				// Casting Object to int unboxes an Integer. deviceType returns an i18n key, and
				// I18N.getMsg resolves that key to the displayed text.
				properties.put("VALUE", I18N.getMsg(deviceType((int) presentValue)));
			} else if(columnAlias.equalsIgnoreCase("AUTHENTICATION_ID")){
                Integer kptId = (Integer) presentValue;
                if(kptId != null) {
                    properties.put("VALUE", BitLockerBeanUtil.getKeyProtectorType(kptId));
                } else {
                    properties.put("VALUE", "--");
                }
            }

			// This is a separate if, not part of the chain above, so it also runs when
			// presentValue is null. That lets a missing minimum show the UNKNOWN message instead
			// of "--".
			if (columnAlias.equalsIgnoreCase("ENC_MIN_STATUS")) {
				if (presentValue != null) {
	                Integer encMinValue = (Integer) presentValue;
	                // Missing associated columns default to zero. The average and the percentage
	                // are parsed from their string form, so other numeric types still convert; for
	                // example, an ENC_AVG_STATUS held as Long 50 becomes "50" and then 50.0.
	                Integer encMaxValue=(transformercontext.getAssociatedPropertyValue("ENC_MAX_STATUS") != null) ? (Integer) transformercontext.getAssociatedPropertyValue("ENC_MAX_STATUS") : 0;
	                Double encAvgStatus = (transformercontext.getAssociatedPropertyValue("ENC_AVG_STATUS") != null) ? Double.parseDouble(transformercontext.getAssociatedPropertyValue("ENC_AVG_STATUS")+""): 0;
	                int encMaxPercentage = (transformercontext.getAssociatedPropertyValue("ENC_MAX_PERCENTAGE") != null) ? Integer.parseInt(transformercontext.getAssociatedPropertyValue("ENC_MAX_PERCENTAGE")+""): 0;
	                StatusBean statusBean=null;
	                // The four values are reduced to one status i18n value. That value is then
	                // turned into a bean carrying the text, an optional CSS class and an optional
	                // icon path.
	                i18nValue = BitLockerBeanUtil.getManagedSystemEncStatus(encMinValue,encMaxValue,encAvgStatus,encMaxPercentage);
	                statusBean = BitLockerBeanUtil.getEncryptionStatusBean(i18nValue);
	                // Without a CSS class, the status text goes straight into VALUE. With one,
	                // VALUE is emptied and the text moves to PREFIX_TEXT, so the styled prefix is
	                // the only visible text.
	                if(statusBean.getClassPath() == null) {
	                	properties.put("VALUE", statusBean.getStatus());
	                }else {
	                	properties.put("VALUE", "");
	    				properties.put("PREFIX_TEXT", statusBean.getStatus());
	    				properties.put("PREFIX_TEXT_CSS", statusBean.getClassPath());
	                }
	                // ICON is written only when the bean has an image path; otherwise it is not
	                // touched here.
	                if (statusBean.getImagePath() != null) {
						transformercontext.getRenderedAttributes().put("ICON", statusBean.getImagePath());
					}
				} else {
					properties.put("VALUE", I18N.getMsg("dc.common.UNKNOWN"));
				}
            }
		} catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception while using transformer for the column name: " + columnAlias, e);
			properties.put("VALUE", "--");
		}
	}
	
	/**
	 * Compares the id against the physical-machine and VM ids; every other id maps to the UNKNOWN
	 * key.
	 */
	private String deviceType(int presentValue) {
        String deviceI18nValue;
        if (presentValue == BLMDataDictConstants.BitLockerDeviceType.PHYSICALMACHINE.getBitLockerDeviceTypeId()) {
            deviceI18nValue = BLMDataDictConstants.BitLockerDeviceType.PHYSICALMACHINE.getBitLockerDeviceTypeI18N();
        } else if (presentValue == BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeId()) {
            deviceI18nValue = BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeI18N();
        } else {
            deviceI18nValue = BLMDataDictConstants.BitLockerDeviceType.UNKNOWN.getBitLockerDeviceTypeI18N();
        }
        return deviceI18nValue;
    }
}
