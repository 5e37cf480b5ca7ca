/*
 * Exposes the constants inherited from both parents under one name and adds decrypt task code
 * 10506.
 */
package com.me.smp.bitlockermanagement.core.constants;

import com.adventnet.sym.server.SoMOperationConstant;
import com.me.devicemanagement.framework.server.general.OperationConstant;

public class BLMOperationConstant extends OperationConstant implements SoMOperationConstant {
    public static final int BLM_DECRYPT_TASK = 10506;
}
