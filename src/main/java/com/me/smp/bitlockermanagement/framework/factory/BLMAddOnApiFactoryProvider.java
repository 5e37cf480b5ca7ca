/*
 * Resolves the BitLocker add-on API implementation registered under the key in
 * BLMAddOnAPIFactoryConstants, using the framework factory's instance lookup, and casts it to
 * BLMAddOnInterface.
 */
package com.me.smp.bitlockermanagement.framework.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.core.addon.handler.BLMAddOnInterface;

public class BLMAddOnApiFactoryProvider extends ApiFactoryProvider
{
    public static BLMAddOnInterface getBlmAddOnAPI()
    {
        return (BLMAddOnInterface) getImplClassInstance(BLMAddOnAPIFactoryConstants.BLM_ADDON_API);
    }
}
