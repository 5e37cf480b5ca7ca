/*
 * Holds the lookup key for the BitLocker add-on API implementation.
 */
package com.me.smp.bitlockermanagement.framework.factory;

public class BLMAddOnAPIFactoryConstants
{
    protected static final String BLM_ADDON_API = "BLM_ADDON_API";
}
