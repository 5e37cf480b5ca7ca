/*
 * Adds one message key for BitLocker recovery keys to the inherited SoM message constants.
 */
package com.me.smp.bitlockermanagement.core.constants;

import com.adventnet.sym.webclient.message.SoMMsgConstants;

public class BLMCommonMsgConstants extends SoMMsgConstants
{
	public static final String BLM_RECOVERY_KEY_MESSAGE = "BLM_RECOVERY_KEY_MESSAGE";
}
