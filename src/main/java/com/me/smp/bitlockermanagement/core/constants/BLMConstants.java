/*
 * Shared constants for the BitLocker module: image paths, add-on metadata keys, filter names,
 * numeric codes for encryption options and device states, policy status labels with their i18n
 * keys, role names and task names. The class holds no logic; it only collects literals that other
 * code compares against. Several integer groups reuse the same numbers, so a value's meaning
 * depends on which field it is checked against.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMConstants
{

	/**
	 * Image paths rooted at /images/bitlocker/ that pair with the policy status labels further
	 * down: published, yet to publish, draft and declined.
	 */
	public static final String PUBLISHED_IMAGE_PATH = "/images/bitlocker/policy-active.png";
	public static final String YT_PUBLISHED_IMAGE_PATH = "/images/bitlocker/policy-yet-published.png";
	public static final String DRAFT_IMAGE_PATH = "/images/bitlocker/policy-draft.png";
	public static final String DECLINE_IMAGE_PATH = "/images/bitlocker/policy-decline.png";
	/**
	 * File names, a default agent version and the key strings for the add-on's component zip,
	 * version, checksum, name, status and customer scope.
	 */
	public static final String BLM_META_DATA_FILE_NAME = "blm-meta.json";
	public static final String BLM_ADDON_NAME = "BitLocker"; 
	public static final String DEFAULT_BLM_AGENT_VERSION = "1.0.0";
	public static final String BLM_AGENT_ZIP_NAME = "BitLockerMgmt.zip";
	public static final String BLM_AGENT_ZIP_KEY = "blmName";
	public static final String BLM_COMPONENT_ZIP_KEY = "component_zip";
	public static final String BLM_COMPONENT_VERSION_KEY = "component_version";
	public static final String BLM_CHECKSUM_VALUE_KEY = "checksum_value";
	public static final String BLM_ADDON_NAME_KEY = "add_on_name";
	public static final String BLM_ADDON_STATUS_KEY = "add_on_status";
	public static final String STATUS_KEY = "status";
	public static final String CUSTOMER_ID_KEY = "customer_id";
    public static final String ADD_ON_CUSTOMER_DATA = "apply_for_all_customers";
	/**
	 * Filter key names; each constant holds the literal key string, distinct from any display
	 * text.
	 */
	public static final String DROPDOWN_FILTER_STATUS ="blmPolicyStatus";
	public static final String FILTER_PROTECTION_STATUS = "protectionStatus";
	public static final String FILTER_ENC_STATUS = "encryptionStatus";
	public static final String FILTER_ENC_METHOD = "encryptionMethod";
	public static final String FILTER_LOCK_STATUS = "lockStatus";
	public static final String FILTER_AUTH_STATUS = "authStatus";
	public static final String FILTER_TPM_ENABLED = "tpmEnabled";
	public static final String FILTER_TPM_ACTIVACTED = "tpmActivated";
	public static final String FILTER_TPM_OWNED = "tpmOwned";
	public static final String FILTER_MANAGEDCOMP = "managedComputers";
	public static final String FILTER_TPM_AVAILABLE = "tpmAvailable";
	public static final String FILTER_MANAGED_ENC_STATUS = "encStatus";
	public static final String FILTER_BLM_AVAILABLE = "blmAvailable";
	public static final String FILTER_BITLOCKER_AVAILABLE = "bitlockerAvailable";
	public static final String FILTER_DEPLOYMENT_STATUS = "deploymentStatus";
	public static final String FILTER_PREREQUISITE_STATUS = "prerequisiteStatus";
	public static final String FILTER_PREREQUISITE_FAILURE_STATUS = "prerequisiteFailureStatus";
	public static final String WINDOWS_IMAGE_PATH = "/images/bitlocker/windows.png";
	public static final String UNLOCKED_IMAGE_PATH = "/images/bitlocker/unlocked.png";
	public static final String LOCKED_IMAGE_PATH = "/images/bitlocker/locked.png";
	public static final String FULLY_DECRYPTED_IMAGE_PATH = "/images/bitlocker/fully-decrypted.png";
	public static final String FULLY_ENCRYPTED_IMAGE_PATH = "/images/bitlocker/fully-encrypted.png";
	public static final String ENCRYPTION_INPROGRESS_IMAGE_PATH = "/images/bitlocker/enc-inprogress.png";
	public static final String DECRYPTION_INPROGRESS_IMAGE_PATH = "/images/bitlocker/dec-inprogress.png";
	public static final String ENCRYPTION_PAUSED_IMAGE_PATH = "/images/bitlocker/encryption-paused.png";
	public static final String DECRYPTION_PAUSED_IMAGE_PATH = "/images/bitlocker/decryption-paused.png";
	public static final String PARTIALLY_ENCRYPTED_IMAGE_PATH = "/images/bitlocker/partially-encrypted.png";
	/**
	 * FULL_SPACE, ONLY_OS, ENCRYPT and WITH_TPM all equal 1, and USED_SPACE, DECRYPT and
	 * WITHOUT_TPM all equal 2, so a bare int carries no meaning without knowing which field it was
	 * compared with.
	 */
	public static final int FULL_SPACE = 1;
	public static final int USED_SPACE = 2;
	public static final int ONLY_OS = 1;
	public static final int FULL_DEVICE = 3;
	public static final int ENCRYPT = 1;
	public static final int DECRYPT = 2;
	public static final int ALL = 0;
	public static final int WITH_TPM = 1;
	public static final int WITHOUT_TPM = 2;
	/**
	 * Policy status labels in English; the matching *_I18N keys below give translatable text, and
	 * only published, approved, yet to publish, draft and declined have one.
	 */
	public static final String POLICY_PUBLISHED = "Published";
	public static final String POLICY_APPROVED = "Approved";
	public static final String POLICY_YT_PUBLISHED = "Yet to publish";
	public static final String POLICY_AGENT_REQUEST = "Agent Request";
	public static final String POLICY_DRAFT = "Draft";
	public static final String POLICY_ACTIVE = "Active";
	public static final String POLICY_DECLINE = "Declined";
	public static final String POLICY_PUBLISHED_I18N = "blm.status.publish";
	public static final String POLICY_APPROVED_I18N = "dc.common.APPROVED";
	public static final String POLICY_YT_PUBLISHED_I18N = "blm.yet_to_publish";
	public static final String POLICY_DRAFT_I18N = "blm.status.draft";
	public static final String POLICY_DECLINE_I18N = "dc.common.DECLINED";
	/**
	 * Encryption state strings in CamelCase with no spaces; matching code must use exactly the
	 * same case.
	 */
	public static final String FULLY_ENCRYPTED = "FullyEncrypted";
	public static final String FULLY_DECRYPTED = "FullyDecrypted";
	public static final String PARTIALLY_ENCRYPTED = "PartiallyEncrypted";
	public static final String ENCRYPTION_INPROGRESS = "EncryptionInprogress";
	public static final String DECRYPTION_INPROGRESS = "DecryptionInprogress";
	public static final String TOTAL_COMPUTER_COUNT = "TotalComputerCount";
	/**
	 * Role name strings at read, write and admin level, with a separate admin name for recovery
	 * keys.
	 */
	public static final String BLM_ADMIN = "DataEncryption_Admin";
	public static final String BLM_WRITE = "DataEncryption_Write";
	public static final String BLM_READ = "DataEncryption_Read";
	public static final String BLM_RECKEY_ADMIN = "DataEncryptionRecoveryKey_Admin";
	public static final String DMAPPL_BLM = "BITLOCKER";
	public static final String BLM_MODULE_NAME = "BitLocker Mgmt";
	public static final String BLM_TRASH_CLEANUP_TASK = "BLMTrashCleanupDailyTasks";
	public static final String BLM_REC_KEY_CLEANUP_TASK = "BLMRecKeyCleanupDailyTasks";
	public static final String SHOW_BITLOCKER_TAB = "show_bitlocker";
	public static final String ONDEMAND_CHANGE_RECOVERY_KEY="blm_ondemand_change_recovery_key";
	public static final String BLM_AGENT_VERSION_KEY = "blm_agent_version"; 
	public static final String BLM_ADDON_ENABLED = "BLM_ADDON_ENABLED";
	public static final String SYSTEM_APPLIED_FAILED_I18N="blm.not_applied";
	public static final String SYSTEM_APPLIED_I18N = "blm.applied";
	public static final int BITLOCKER_APPLY_TYPE = 2;
	/**
	 * Keys for a task's name, scheduler time and pool, followed by the apply-policy task name.
	 */
	public static final String TASK_NAME="taskName";
	public static final String SCHEDULER_TIME="schedulerTime";
    public static final String POOL_NAME="poolName";
    public static final String BLM_APPLY_POLICY_TASK = "BLMApplyPolicyTask";
    /**
     * Listener event codes 1 to 4 for domain added, CG modified, CG deleted and computer deleted.
     */
    public static final int DOMAIN_ADDED_LISTNER = 1;
    public static final int CG_MODIFIED_LISTNER = 2;
    public static final int CG_DELETED_LISTNER = 3;
    public static final int COMPUTER_DELETED_LISTNER = 4;
    public static final String PREREQUISITES_FAILED = "PrerequisiteFailed";
    public static final String AVAILABLE_FOR_ENCRYPTION = "AvailableForEncryption";
    public static final String UNKNOWN = "Unknown";
    /**
     * Status codes: compatibility 0 unknown, 1 compatible, 2 incompatible; TPM 1 available, 2
     * incompatible, 3 unavailable; BitLocker 1 available, 2 disabled, 3 unavailable, 4 WMI
     * failure. STATUS_UNKNOWN is the only zero, so a 0 read back for TPM or BitLocker state has no
     * named meaning here.
     */
    public static final int STATUS_UNKNOWN=0;
    public static final int COMPATIBLE=1;
    public static final int INCOMPATIBLE=2;
    public static final int TPM_AVAILABLE=1;
    public static final int TPM_INCOMPATIBLE=2;
    public static final int TPM_UNAVAILABLE=3;
    public static final int BLM_AVAILABLE = 1;
    public static final int BLM_DISABLED = 2;
    public static final int BLM_UNAVAILABLE = 3;
    public static final int WMI_FAILURE = 4;
    /**
     * BIOS mode codes (1 legacy, 2 UEFI) and GPO compatibility codes (1 compatible, 2
     * incompatible).
     */
    public static final int LEGACY_BIOS_MODE = 1;
    public static final int UEFI_BIOS_MODE = 2;
    public static final int GPO_COMPATIBLE = 1;
    public static final int GPO_INCOMPATIBLE = 2;
    /**
     * BITLOCKER_INCOMPATIBILITY_REPORT_VIEW and BLM_ENCRYPTION_FAILED_VIEW hold the same view
     * name, so both constants select one report.
     */
    public static final  String BITLOCKER_INCOMPATIBILITY_REPORT_VIEW = "EncryptionPrerequisitesIncompatibilityReportView";
    public static final  String BIOS_MODE_INCOMPATIBILITY_REPORT_VIEW = "BIOSModeIncompatibilityReportView";
    /**
     * Filter values are the strings "0" to "4" and do not follow the integer codes above: disabled
     * is "0" here but BLM_DISABLED is 2, and unavailable is "1" here but BLM_UNAVAILABLE is 3, so
     * never pass one for the other.
     */
    public static final  String FILTER_VALUE_BITLOCKER_DISABLED = "0";
    public static final  String FILTER_VALUE_BITLOCKER_UNAVAILABLE = "1";
    public static final  String FILTER_VALUE_WMI_FAILED = "2";
    public static final  String FILTER_VALUE_TPM_INCOMPATIBLE = "3";
    public static final  String FILTER_VALUE_GPO_INCOMPATIBLE = "4";
    public final static String BLM_REPORT_USAGE_TASK = "BitlockerMeTrackTask";
    public static final  String BLM_ENCRYPTION_FAILED_VIEW = "EncryptionPrerequisitesIncompatibilityReportView";
    /**
     * Computer state numbers; -1 and 0 sit apart from the managed (61) and unmanaged (62) pair.
     */
    public static final int REMOVED_COMPUTER=-1;
	public static final int SECURITY_ADDON_UNMANAGED_COMPUTER = 0;
	public static final int MANAGED_COMPUTER=61;
	public static final int UNMANAGED_COMPUTER=62;
	/**
	 * Snake_case reason keys for BitLocker, WMI, TPM ownership, GPO and BIOS mode problems,
	 * separate from the numeric filter values above.
	 */
	public final static String BITLOCKER_UNAVAILABLE = "bitlocker_unavailable";
	public final static String BITLOCKER_INCOMPATIBILITY = "bitlocker_incompatible";
	public final static String BITLOCKER_DISABLED = "bitlocker_disabled";
	public final static String WMI_FAILED= "wmi_failed";
	public final static String TPM_OWNERSHIP= "tpm_ownership";
	public final static String GPO_INCOMPATIBILITY= "gpo_incompatible";
	public final static String BIOS_INCOMPATIBILITY= "bios_mode_incompatible";
	public final static int CONFIG_BITLOCKER = 1020;
	/**
	 * Keys for the recovery key retention setting: one for whether retention is on, one for the
	 * number of days.
	 */
	public static final String RETAIN_RECOVERYKEY_DAYS="RETAIN_RECOVERYKEY_DAYS";
	public static final String RETAIN_RECOVERYKEY_ENABLED="RETAIN_RECOVERYKEY_ENABLED";
}
