/*
 * Integer event codes for BitLocker policy actions, policy deployments, and report and key
 * exports. The codes fall in three blocks: 161xx for policy actions, 162xx for deployments and
 * 163xx for exports and related items. In the first two blocks each action has an even success
 * code and a failure code one higher, such as 16104 and 16105 for trash, so any failure code
 * equals its success code plus 1.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMEventConstants {
    public static final int BLM_POLICY_CREATION_SUCCESS = 16100;
    public static final int BLM_POLICY_CREATION_FAILED = 16101;
    public static final int BLM_POLICY_UPDATION_SUCCESS = 16102;
    public static final int BLM_POLICY_UPDATION_FAILED = 16103;
    public static final int BLM_POLICY_TRASH_SUCCESS = 16104;
    public static final int BLM_POLICY_TRASH_FAILED = 16105;
    public static final int BLM_POLICY_RENAME_SUCCESS = 16106;
    public static final int BLM_POLICY_RENAME_FAILED = 16107;
    public static final int BLM_POLICY_RESTORE_SUCCESS = 16108;
    public static final int BLM_POLICY_RESTORE_FAILED = 16109;
    public static final int BLM_POLICY_DELETE_SUCCESS = 16110;
    public static final int BLM_POLICY_DELETE_FAILED = 16111;
    public static final int BLM_POLICY_DECLINED_SUCCESS = 16112;
    public static final int BLM_POLICY_DECLINED_FAILED = 16113;
    public static final int BLM_POLICY_PUBLISH_SUCCESS = 16114;
    public static final int BLM_POLICY_PUBLISH_FAILED = 16115;
    public static final int POLICY_DEPLOYMENT_CREATION_SUCCESS = 16200;
    public static final int POLICY_DEPLOYMENT_CREATION_FAILED = 16201;
    public static final int POLICY_DEPLOYMENT_UPDATION_SUCCESS = 16202;
    public static final int POLICY_DEPLOYMENT_UPDATION_FAILED = 16203;
    public static final int POLICY_DEPLOYMENT_DELETE_SUCCESS = 16204;
    public static final int POLICY_DEPLOYMENT_DELETE_FAILED = 16205;
    /**
     * This block runs from 16300 to 16309 in sequence, with no success and failure pairing, so the
     * plus-one rule of the earlier blocks does not apply here.
     */
    public static final int BITLOCKER_REPORT_EXPORT = 16300;
    public static final int TPM_REPORT_EXPORT = 16301;
    public static final int RECOVERY_KEY_EXPORT = 16302;
    public static final int RECOVERY_KEY_EXPORT_BLOCK = 16303;
    public static final int BITLOCKER_MANAGED_SYSTEMS = 16304;
    public static final int BITLOCKER_AVAILABILITY_EXPORT = 16305;
    public static final int CUSTOMER_BITLOCKER_REPORT_EXPORT = 16306;
    public static final int ENCRYPTION_PREREQUISITE_INCOMPATIBILITY_EXPORT = 16307;
    public static final int BIOS_INCOMPATIBILITY_EXPORT = 16308;
    public static final int RECOVERY_KEY_RETENTION = 16309;
}
