// Stand-in for the host's endpoint-security constants: each add-on module and its admin role.
package com.me.smp.common.constants;

import java.util.Map;

public class SMPCoreConstants {
    public static final Map<String, String> SMP_MODULE_ADMINS = Map.of("BitLocker", "DataEncryption_Admin");
}
