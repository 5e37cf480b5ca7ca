/*
 * Defines the BitLocker module's shared constants: integer codes 1 to 15, fixed policy and
 * configuration names, snake_case key strings grouped under the "tpm" and "bitlocker" node names,
 * and a few numeric and string settings. Every member is a static final primitive or String
 * literal, so Java inlines its value into each class that reads it at compile time. After a value
 * changes, every dependent class must be recompiled, or it keeps the old value. The class holds no
 * state and has no methods.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BitLockerDataConstants {
    
	/**
	 * The fifteen int codes run from 1 to 15 with no gaps and no repeats. A new code must take an
	 * unused number, because two names with one number cannot be told apart at runtime.
	 */
	public static final int TPM_DETAILS_POST = 1;
    public static final int BITLOCKER_STATUS_POST = 2;
    public static final int VALIDATE_RECOVERY_ID = 3;
    public static final int RECOVERY_KEY_POST = 4;
    public static final int VALIDATE_RECOVERY_DETAIL = 5;
    public static final int RECOVERY_KEY_AUDIT_ACTION = 6;
    public static final int BLM_COMPUTER_POLICY = 7;
    public static final int BLM_STATUS_POST = 8;
    public static final int BLM_DELETE_POLICY = 9;
    public static final int BLM_ERROR_STATUS = 10;
    public static final int BLM_CHANGE_RECOVERY_KEY_ACTION = 11;
    public static final int BLM_RESOURCE_DETAIL = 12;
    public static final int RECOVERY_KEY_POST_ACTION = 13;
    public static final int VALIDATE_RECOVERY_DETAIL_ACTION = 14;
    public static final int RECOVERY_KEY_DELETE_ACTION = 15;
    

    /**
     * These names differ in case ("BitLocker", "BITLOCKER", "Computer"). A comparison with
     * String.equals is case-sensitive, so callers must match the exact spelling unless they use an
     * ignore-case method.
     */
    public static final String POLICY_TYPE = "BitLocker";
    public static final String CONFIG_NAME = "BITLOCKER";
    public static final String COMPUTER_CONFIG_TYPE = "Computer";
    
    /**
     * Readers of a map or JSON object see only the key string, not the constant name. Renaming a
     * constant leaves data untouched, but changing its value changes the key itself.
     */
    public static final String RESOURCE_ID = "resource_id";
    public static final String COMPUTER_NAME = "computer_name";
    public static final String DOMAIN_NAME = "domain_name";
    public static final String UNIQUE_VALUE = "unique_value";

    //TPM details
    public static final String TPM_NODE = "tpm";
    public static final String IS_AVAILABLE = "is_available";
    public static final String IS_READY = "is_ready";
    public static final String IS_ACTIVATED = "is_activated";
    public static final String IS_ENABLED = "is_enabled";
    public static final String IS_OWNED = "is_owned";
    public static final String SPEC_VERSION = "spec_version";
    public static final String MANUFACTURER_VERSION = "manufacturer_version";
    public static final String MANUFACTURER_VERSION_INFO = "manufacturer_version_info";
    public static final String PHYSICAL_PRESENCE_VERSION_INFO = "physical_presence_version_info";
    public static final String MANUFACTURER_ID = "manufacturer_id";
    public static final String MANUFACTURER_ID_TXT = "manufacturer_id_txt";

    // Bitlocker Details
    public static final String BLM_NODE = "bitlocker";
    /**
     * These key strings follow the "bitlocker" node name and use the same lowercase snake_case
     * form as the TPM keys above.
     */
    public static final String PASSPHRASE = "passphrase";
    public static final String RECOVERY_KEY = "recovery_key";
    public static final String DRIVE_LETTER = "drive_letter";
    public static final String VOLUME_TYPE = "volume_type";
    public static final String PERSISTENT_VOLUME_ID = "persistent_volume_id";
    public static final String DEVICE_ID = "device_id";
    public static final String PROTECTION_STATUS = "protection_status";
    public static final String DRIVE_TYPE = "drive_type";
    public static final String ENCRYPTION_METHOD = "encryption_method";
    public static final String VERSION = "version";
    public static final String CONVERSION_STATUS = "conversion_status";
    public static final String ENCRYPTION_PERCENTAGE = "encryption_percentage";
    public static final String ENCRYPTION_FLAGS = "encryption_flags";
    public static final String LOCK_STATUS = "lock_status";
    public static final String DRIVE_FORMAT = "drive_format";
    public static final String DRIVE_SIZE = "drive_size";
    public static final String DRIVE_SIZE_IN_BYTES = "drive_size_in_bytes";
    public static final String IS_AUTOUNLOCK_ENABLED = "is_autounlock_enabled";
    public static final String AUTOUNLOCK_KEY_PROTECTOR_ID = "autounlock_key_protector_id";
    public static final String AVAILABLE_KEY_PROTECTORS = "available_key_protectors";

    public static final String RECOVERY_PASSWORD = "recovery_password";
    public static final String KEY_PROTECTOR_ID = "key_protector_id";
    public static final String BLM_UPDATED_TIME = "blm_updated_time";
    /**
     * Unlike its neighbours, this key's value is the short string "dip" rather than a spelled-out
     * name. Searching data for the constant's name will not find this key.
     */
    public static final String BLM_DEVICE_INSTANCE_PATH = "dip";
    /**
     * These two ints reuse numbers that also appear among the codes 1 to 15 above. They form a
     * separate number space and must not be compared with those codes.
     */
    public static final int RECOVERY_KPT_ID = 3;
    public static final int PASSPHRASE_KPT_ID = 8;
    public static final int MAX_USB_DATA_READ = 500;
    public static final String BLM_DETAILS_NODE = "blm_details";
    public static final String BLM_MACHINE_TYPE = "machine_type";

    public static final String DEFAULT_RECOVERY_KEY = "000000";

    public static final String BLM_DECRYPT_ONE_TIME_TASK = "BitLockerDecryptAllEncKeyTask";
    public static final String BLM_EXPORT_ALL_REC_KEY = "blm_export_all_rec_key";

    /**
     * The constant names and stored keys differ here. For example, TPM_STATUS holds
     * "tpm_ownership" and PREREQUISITE_STATUS holds "overall_prerequisites".
     */
    public static final String OS_SUPPORT = "is_os_support";
    public static final String GPO_INCOMPATIBLE = "is_blm_affecting_gpo_available";
    public static final String TPM_STATUS = "tpm_ownership";
    public static final String BIOS_MODE = "bios_mode";
    public static final String PREREQUISITE_STATUS = "overall_prerequisites";
 
           
    
}
