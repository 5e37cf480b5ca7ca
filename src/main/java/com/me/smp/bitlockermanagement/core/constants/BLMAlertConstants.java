/*
 * Alert type IDs for recovery key added, removed and add-failed events and for BitLocker error
 * codes, added to the inherited AlertConstants in the 20001 to 20004 range.
 */
package com.me.smp.bitlockermanagement.core.constants;

import com.me.devicemanagement.framework.server.alerts.AlertConstants;

public class BLMAlertConstants extends AlertConstants
{
	public static final Long RECOVERYKEY_ADDED = 20001L;
	public static final Long RECOVERYKEY_REMOVED = 20002L;
	public static final Long BLM_ERROR_CODE = 20003L;
	public static final Long RECOVERYKEY_ADDED_FAILED = 20004L;
}
