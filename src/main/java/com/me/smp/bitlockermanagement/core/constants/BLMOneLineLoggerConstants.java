/*
 * String keys and values for single-line BitLocker log entries: field names such as POLICY_ID or
 * RESOURCE_ID, and outcome tags such as POLICY_TRASH_SUCCESS. Many outcome tags mirror
 * BLMEventConstants names, dropping the BLM_ prefix for policy actions and matching exactly for
 * deployments and RECOVERY_KEY_EXPORT, so a logged tag lines up with the numeric event for the
 * same action.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMOneLineLoggerConstants {

    /**
     * Module label for entries. Apart from the three noted below, each remaining constant uses its
     * own name as its value.
     */
    public static final String MODULE = "BitLocker";
    public static final String POLICY_ID = "POLICY_ID";
    public static final String POLICY_NAME = "POLICY_NAME";
    public static final String POLICY_STATUS = "POLICY_STATUS";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String RESOURCE_STATUS = "RESOURCE_STATUS";
    public static final String POLICY_CREATION_SUCCESS = "POLICY_CREATION_SUCCESS";
    public static final String POLICY_CREATION_FAILED = "POLICY_CREATION_FAILED";
    public static final String POLICY_UPDATION_SUCCESS = "POLICY_UPDATION_SUCCESS";
    public static final String POLICY_UPDATION_FAILED = "POLICY_UPDATION_FAILED";
    public static final String POLICY_RENAME_SUCCESS = "POLICY_RENAME_SUCCESS";
    public static final String POLICY_RENAME_FAILED = "POLICY_RENAME_FAILED";
    public static final String POLICY_RESTORE_FAILED = "POLICY_RESTORE_FAILED";
    public static final String POLICY_RESTORE_SUCCESS = "POLICY_RESTORE_SUCCESS";
    public static final String POLICY_TRASH_SUCCESS = "POLICY_TRASH_SUCCESS";
    public static final String POLICY_TRASH_FAILED = "POLICY_TRASH_FAILED";
    public static final String POLICY_PUBLISH_SUCCESS = "POLICY_PUBLISH_SUCCESS";
    public static final String POLICY_PUBLISH_FAILED = "POLICY_PUBLISH_FAILED";
    public static final String POLICY_DELETE_SUCCESS = "POLICY_DELETE_SUCCESS";
    public static final String POLICY_DELETE_FAILED = "POLICY_DELETE_FAILED";
    public static final String POLICY_DECLINED_SUCCESS = "POLICY_DECLINED_SUCCESS";
    public static final String POLICY_DECLINED_FAILED = "POLICY_DECLINED_FAILED";
    public static final String POLICY_DEPLOYMENT_DELETE_SUCCESS = "POLICY_DEPLOYMENT_DELETE_SUCCESS";
    public static final String POLICY_DEPLOYMENT_DELETE_FAILED = "POLICY_DEPLOYMENT_DELETE_FAILED";
    public static final String POLICY_DEPLOYMENT_CREATION_SUCCESS = "POLICY_DEPLOYMENT_CREATION_SUCCESS";
    public static final String POLICY_DEPLOYMENT_CREATION_FAILED = "POLICY_DEPLOYMENT_CREATION_FAILED";
    public static final String POLICY_DEPLOYMENT_UPDATION_SUCCESS = "POLICY_DEPLOYMENT_UPDATION_SUCCESS";
    public static final String POLICY_DEPLOYMENT_UPDATION_FAILED = "POLICY_DEPLOYMENT_UPDATION_FAILED";
    public static final String CUSTOM_GROUP_ID = "CUSTOM_GROUP_ID";
    public static final String CUSTOM_GROUP_NAME = "CUSTOM_GROUP_NAME";
    public static final String CUSTOM_GROUP_CATEGORY = "CUSTOM_GROUP_CATEGORY";
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final String COLLECTION_IDS = "COLLECTION_IDS";
    public static final String DEPLOY_IMMEDIATELY = "DEPLOY_IMMEDIATELY";
    public static final String RECOVERY_KEY_ID = "RECOVERY_KEY_ID";
    public static final String RECOVERY_KEY_AUDIT = "RECOVERY_KEY_AUDIT";
    public static final String RECOVERY_KEY_EXPORT = "RECOVERY_KEY_EXPORT";
    public static final String RECOVERY_KEY_EXPORT_BLOCK = "RECOVERY_KEY_EXPORT_BLOCK";
    /**
     * The value AUTH_MODE has an underscore the constant name lacks, so a log search must use the
     * value, not the name.
     */
    public static final String AUTHMODE = "AUTH_MODE";
    public static final String INCLUDE_RECOVERY_KEY_AUDIT="INCLUDE_RECOVERY_KEY_AUDIT";
    /**
     * The value ends in CORRUPTED, which is longer than the constant name.
     */
    public static final String RECOVERY_KEY_CORRUPT="RECOVERY_KEY_CORRUPTED";
    public static final String KEY_PROTECTOR_ID="KEY_PROTECTOR_ID";
    public static final String UPDATED_TIME="UPDATED_TIME";
    /**
     * The value is ENC_RECOVERY_KEY, not RECOVERY_KEY, so the logged text differs from the
     * constant name.
     */
    public static final String RECOVERY_KEY="ENC_RECOVERY_KEY";

    /**
     * A success and failure pair of tags for exporting all recovery keys.
     */
    public static final String EXPORT_ALL_REC_KEY_SUCCESS = "EXPORT_ALL_REC_KEY_SUCCESS";
    public static final String EXPORT_ALL_REC_KEY_FAIL = "EXPORT_ALL_REC_KEY_FAIL";

    public static final String EXECUTED_BY = "EXECUTED_BY";

    /**
     * These two values differ, but RETAINED_REC_KEY is a prefix of RETAINED_REC_KEY_REMOVAL, so
     * prefix matching on log text catches both.
     */
    public static final String RETAINED_REC_KEY_REMOVAL = "RETAINED_REC_KEY_REMOVAL";
    public static final String RETAINED_REC_KEY = "RETAINED_REC_KEY";
}
