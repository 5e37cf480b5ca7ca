/*
 * Defines String constants for the BitLocker module: status words, count and policy labels in
 * mixed case, longer descriptive keys, and many short uppercase codes. Every member is a static
 * final String literal, so the compiler inlines each value into the classes that use it. Those
 * classes must be recompiled when a value changes. The class has no methods and no state.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class METrackerBitLockerConstant {

	/**
	 * Labels in this file mix styles, including underscored words, CamelCase and lowercase. Code
	 * sees the value, not the constant name, so any lookup must use the exact spelling and case.
	 */
	public static final String POLICY_STATUS_BY_TECH = "Policy_Status_By_Tech";
	public static final String OVERALL_POLICY_STATUS = "OverallPolicy_Status";
	public static final String FULLY_ENCRYPTED_COMPUTER_COUNT="Fully_encrypted_count";
	public static final String FULLY_DECRYPTED_COMPUTER_COUNT="Fully_decrypted_count";
	public static final String ENCRYPTION_INPOGRESS_COMPUTER_COUNT="EncryptionInProgress_count";
	public static final String PARTIALLY_ENCRYPTED_COMPUTER_COUNT="Partially_encrypted_count";

	public static final String COMPUTER_COUNT = "Computer_count";
	public static final String TECHNICIAN_REQUEST = "Tech_Req";

	/**
	 * Seven status words follow. Names and values differ in form: PUBLISH holds "Published" and
	 * TRASH holds "Trashed".
	 */
	public static final String TRASH = "Trashed";
	public static final String PENDING = "Pending";
	public static final String PUBLISH = "Published";
	public static final String DECLINED = "Declined";
	public static final String DRAFT = "Draft";
	public static final String YET_TO_PUBLISH = "Yet_To_Publish";
	public static final String APPROVED = "Approved";

	public static final String ASSOCIATED_POLICY="Associated_Policy";
	public static final String ENCRYPTION_POLICY="Encryption_policy";
	public static final String DECRYPTION_POLICY="Decryption_policy";

	public static final String TPM_COUNT="TPM_count";

	public static final String COMPUTER_WITH_TPM="Computer_with_TPM";
	public static final String COMPUTER_WITHOUT_TPM="Computer_without_TPM";

	public static final String COMPUTER_POLICY_COUNT="comp_policy_count";
	public static final String COMPUTER_WITH_POLICY_COUNT="Computer_with_Policy";
	public static final String COMPUTER_WITHOUT_POLICY_COUNT="Computer_without_Policy";

	/**
	 * From here on, descriptive keys such as "BLM_policy_info" mix with short uppercase codes. No
	 * two short codes in this file share a value, and a new one must differ from all of them, or
	 * the two names become indistinguishable at runtime.
	 */
	public static final String POLICY_INFO = "BLM_policy_info";
	public static final String ERROR_INFO = "BLM_error_info";
	public static final String RECKEY_USER_INFO = "BLM_reckey_user_info";
	public static final String ENC_PUBLISHED_POLICY = "EPP";
	public static final String ENC_ASSOCIATED_POLICY = "EAP";
	public static final String USED_SPACE = "US";
	public static final String OS_ONLY = "OSO";
	/**
	 * This shares its name with BitLockerDataConstants.PASSPHRASE, which holds "passphrase". Code
	 * that statically imports members of both classes must qualify which one it means.
	 */
	public static final String PASSPHRASE = "PP";
	public static final String DC_SYNC = "DCS";
	public static final String MIN_GRACE_PERIOD = "MIGP";
	public static final String MAX_GRACE_PERIOD = "MXGP";
	public static final String REC_KEY_MIN_INTERVAL = "RKMII";
	public static final String REC_KEY_MAX_INTERVAL = "RKMXI";
	public static final String ROTATE_REC_KEY = "RRK";
	public static final String TPM_AND_PIN_POLICY = "TAPP";
	public static final String TPM_AND_PIN_ASSOCIATED_POLICY = "TAPAP";
	public static final String TPM_AND_ENHANCED_PIN_POLICY = "TAEPP";
	public static final String TPM_AND_ENHANCED_PIN_ASSOCIATED_POLICY = "TAEPAP"; 
	public static final String DEC_ASSOCIATED_POLICY = "DAP";
	public static final String WITH_POLICY_COMP = "WPC";
	public static final String WITHOUT_POLICY_COMP = "WTPC";
	public static final String MACHINE_INFO = "BLM_machine_info";
	public static final String PREREQUISITE_DETAILS = "prerequisite_details";
	public static final String WITHOUT_TPM = "WTPM";
	public static final String ENC_WITHOUT_TPM = "EWTPM";
	public static final String TOTAL_VM = "TVM";
	public static final String ENC_VM = "EVM";
	public static final String BLMRECROLE_USER_CNT = "blmrecrole_user_cnt";
	public static final String REC_KEY_VIEWED = "RKV";

	/**
	 * "PF" is a prefix of "PFRU". Matching these codes with startsWith instead of equals would
	 * confuse the two.
	 */
	public static final String PREREQUISITES_FAILED = "PF";
	public static final String PREREQUISITES_DETAILS_UNKNOWN = "PDU";
	public static final String PREREQUISITES_FAILED_REPORT_USAGE = "PFRU";

	// validation constants
	public static final String EMPTY_CUSTOMER_ID = "customerIdEmpty";
	public static final String EMPTY_ERROR_TYPE = "errorTypeEmpty";
	public static final String EMPTY_ERROR_ID = "errorIdEmpty";
	public static final String EMPTY_RECOVERY_KEY = "errorIdEmpty";
	/**
	 * From VIEW_NAME onward the values are no longer validation messages. They return to labels
	 * and short codes.
	 */
	public static final String VIEW_NAME = "ViewName";
	public static final String DYNAMIC_CG_ASSOCIATED_ENCRYPT_POLICY = "DCAEP";
	public static final String DYNAMIC_CG_ASSOCIATED_DECRYPT_POLICY = "DCADP";
	public static final String BLM_REC_KEY_RETANTION_ENABLED = "BRKRE";
	public static final String BLM_REC_KEY_RETANTION_DISABLED = "BRKRD";
	public static final String REC_KEY_CORRUPT = "rec_key_corrupt";

	public static final String BLM_DISABLE_PASSWORD_ENFORCEMENT_WITH_DAYS = "BLMNDPEWD";
	public static final String BLM_ENABLE_PASSWORD_ENFORCEMENT_WITH_DAYS = "BLMNEPEWD";
	public static final String BITLOCKERISSCHEDULEREXCEUTED = "BLMSE";
	public static final String BLM_AVG_CONFIGURED_DAYS_FOR_EACH_POLICY = "BANDCFEP";
	public static final String BLM_NUMBER_OF_ENCRYPTED_REC_KEY = "BNERK";
	public static final String BLM_RESOURCE_POLICIES = "BLMRP";
	/**
	 * This belongs with the two password-enforcement codes at the top of this block. Its value
	 * differs from "BLMNEPEWD" only by the inserted Z.
	 */
	public static final String BLM_ENABLE_PASSWORD_ENFORCEMENT_WITH_ZERO_DAYS = "BLMNEPEWZD";
}
