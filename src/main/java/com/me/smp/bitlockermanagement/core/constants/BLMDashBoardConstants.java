/*
 * String identifiers for BitLocker dashboard cards and for donut and semi-donut charts, kept as
 * public static final values so every caller passes the same exact text rather than retyping the
 * literal.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMDashBoardConstants {

    public static final String CARD_NAME_ENC_PARTIAL_COMPUTERS_COUNT="encrypted_partial";
    public static final String CARD_NAME_INPROGRESS_UNENC_COMPUTERS_COUNT = "in_progress_unencrypted";
    public static final String COMPUTER_WITH_WITHOUT_POLICY_SEMIDONUT = "computer_with_without_policy";
    /**
     * Each _blm name has its own separate value, so an entry keyed by the plain name, such as
     * encryption_status, never matches one keyed by the suffixed name.
     */
    public static final String COMPUTER_WITH_WITHOUT_TPM_DONUT = "computer_with_without_tpm";
    public static final String COMPUTER_WITH_WITHOUT_TPM_BLM_DONUT = "computer_with_without_tpm_blm";
    public static final String AVAILABLE_AUTHENTICATION_METHOD_TPM_DONUT = "authentication_method";
    public static final String DRIVE_ENCRYPTION_METHOD_DONUT = "encryption_method";
    public static final String ENCRYPTION_STATUS = "encryption_status";
    public static final String ENCRYPTION_STATUS_BLM = "encryption_status_blm";
    public static final String ENCRYPTION_SUMMARY_CARD = "encryption_summary";
    public static final String PREREQUISITE_CATEGORIES = "prerequisite_categories";
}
