/*
 * Renders cells of the BitLocker policy list, where encryption level and drive type only mean
 * something for encrypt policies. renderCell reads the row's BitLockerMgmtPolicy.ACTION from the
 * associated property values. The local flag tracks whether an encryption-only column belongs to a
 * non-encrypt policy. The ACTION column itself becomes an encrypt or decrypt message, and the
 * policy-name column gets a JSON payload saying whether the name is null.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BLMPolicyTransformer extends NewViewRolecheckerTransformer{
	
	private static String sourceClass = BLMPolicyTransformer.class.getName();
	private Logger logger = Logger.getLogger("WebClientLogger");
	@Override
	public void renderCell(TransformerContext transformercontext) throws Exception {
		
		String sourceMethod = "renderCell";
		String columnAlias = null;
		Integer policyAction=null;
		// flag stays 0 for other columns, becomes 1 when an encryption-only column meets a
		// non-encrypt action, and becomes 2 once the encrypt branch has set VALUE.
		int flag = 0;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
	
			super.renderCell(transformercontext);
			columnAlias = transformercontext.getPropertyName();
			// Read for every column. If ACTION is null, intValue throws in the encryption-only
			// branches, and the catch only logs, leaving the superclass rendering in place.
			policyAction = (Integer) transformercontext.getAssociatedPropertyValue("BitLockerMgmtPolicy.ACTION");
			HashMap properties = transformercontext.getRenderedAttributes();
			Object presentValue = transformercontext.getPropertyValue();
			
			if(columnAlias.equals("BitLockerMgmtPolicy.ENCRYPTION_LEVEL")) {
				flag = 1;
				if (policyAction.intValue() == BLMConstants.ENCRYPT) {
					flag = 2;
					if (presentValue != null && presentValue.equals(BLMConstants.USED_SPACE)) {
						properties.put("VALUE", I18N.getMsg("blm.policy.usedencryption"));
					} else if (presentValue != null && presentValue.equals(BLMConstants.FULL_SPACE)) {
						properties.put("VALUE", I18N.getMsg("blm.policy.fullencryption"));
					} else {
						properties.put("VALUE", "--");
					}
				}
			} if(columnAlias.equals("BitLockerMgmtPolicy.DRIVE_TYPE")) {
				flag = 1;
				if (policyAction.intValue() == BLMConstants.ENCRYPT) {
					flag = 2;
					if (presentValue != null && presentValue.equals(BLMConstants.ONLY_OS)) {
						properties.put("VALUE", I18N.getMsg("blm.policy.onlyos"));
					} else if (presentValue != null && presentValue.equals(BLMConstants.FULL_DEVICE)) {
						properties.put("VALUE", I18N.getMsg("blm.policy.fulldevice"));
					} else {
						properties.put("VALUE", "--");
					}
				}
			}
			// For example, a decrypt policy's ENCRYPTION_LEVEL cell leaves flag at 1 and shows
			// "--" instead of an encryption level.
			if(flag == 1) {
				properties.put("VALUE", "--");
			}
			if(columnAlias.equals("BitLockerMgmtPolicy.ACTION")) {
				if (presentValue != null && presentValue.equals(BLMConstants.ENCRYPT)) {
					properties.put("VALUE", I18N.getMsg("blm.encrypion"));
				} else if (presentValue != null && presentValue.equals(BLMConstants.DECRYPT)) {
					properties.put("VALUE", I18N.getMsg("blm.decryption"));
				} else {
					properties.put("VALUE", "--");
				}
			}
			if(columnAlias.equals("BLM_POLICY_NAME")){
				JSONObject jsonObject = new JSONObject();
				// The boolean is true when the name cell is null, and it is attached under PAYLOAD
				// in the rendered attributes.
				jsonObject.put("isPolicyEmpty", presentValue == null);
				properties.put("PAYLOAD", jsonObject);
			}
		} catch (Exception ex) {
			// Only logs; no fallback VALUE is written, so the cell keeps whatever had been
			// rendered before the exception.
			logger.log(Level.SEVERE, "{0} : {1} :: Exception occurred while rendering cell : {2} : \n {3}", new Object[]{sourceClass, sourceMethod, columnAlias, ex});
		}

	}

}
