/*
 * Lookup enums for BitLocker drive, device, protection, lock, conversion, encryption and
 * key-protector values; most pair a fixed numeric id with a name, and some add a dotted key
 * string. The enums share no state and call nothing: each constructor only stores its arguments in
 * final fields that getters read back. No reverse lookup is defined, so turning a stored id back
 * into a constant means scanning values() and comparing the id getter. Several enums number the
 * same thing differently, so an id means something only together with the enum it came from.
 */
package com.me.smp.bitlockermanagement.core.constants;

public class BLMDataDictConstants {

    /**
     * Drive kinds numbered from zero: OS is 0, DATA 1 and REMOVABLE 2, which matches ordinal().
     * BitLockerDriveType below numbers the same three kinds 1, 2 and 4, so an id read under one
     * enum must not be resolved with the other.
     */
    public enum DriveType {
        OS(0, "Operating System", "blm.os_drive"),
        DATA(1, "Data", "blm.data_drive"),
        REMOVABLE(2, "Removable", "blm.removable_drive");

        private final int driveTypeId;
        private final String driveTypeName;
        private final String driveTypeI18N;

        DriveType(int driveTypeId, String driveTypeName, String driveTypeI18N) {
            this.driveTypeId = driveTypeId;
            this.driveTypeName = driveTypeName;
            this.driveTypeI18N = driveTypeI18N;
        }

        public int getDriveTypeId() {
            return driveTypeId;
        }

        public String getDriveTypeName() {
            return driveTypeName;
        }

        public String getDriveTypeI18N() {
            return driveTypeI18N;
        }
    }
    /**
     * Each id is a distinct power of two, so several drive kinds fit in one int when OR-ed:
     * OS|REMOVABLE gives 5, and (5 & 2) == 0 shows DATA is absent. These ids do not match
     * ordinal() or the DriveType ids.
     */
    public enum BitLockerDriveType {
        OS(1, "Operating System"),
        DATA(2, "Data"),
        REMOVABLE(4, "Removable");

        private final int bitLockerDriveTypeId;
        private final String bitLockerDriveTypeName;

        BitLockerDriveType(int bitLockerDriveTypeId, String bitLockerDriveTypeName) {
            this.bitLockerDriveTypeId = bitLockerDriveTypeId;
            this.bitLockerDriveTypeName = bitLockerDriveTypeName;
        }

        public int getBitLockerDriveTypeId() {
            return bitLockerDriveTypeId;
        }

        public String getBitLockerDriveTypeName() {
            return bitLockerDriveTypeName;
        }
    }

    /**
     * Ids run 0 to 2 in declaration order with UNKNOWN at 0, whereas ProtectionStatus puts its
     * UNKNOWN at 2, so what 0 means depends on which enum reads it.
     */
    public enum BitLockerDeviceType {
        UNKNOWN(0, "Unknown", "dc.common.UNKNOWN"),
        PHYSICALMACHINE(1, "Physical Machine", "blm.views.physical_machine"),
        VM(2, "Virtual Machine", "dc.common.VM");

        private final int bitLockerDeviceTypeId;
        private final String bitLockerDeviceTypeName;
        private final String bitLockerDeviceTypeI18N;

        BitLockerDeviceType(int bitLockerDeviceTypeId, String bitLockerDeviceTypeName, String bitLockerDeviceTypeI18N) {
            this.bitLockerDeviceTypeId = bitLockerDeviceTypeId;
            this.bitLockerDeviceTypeName = bitLockerDeviceTypeName;
            this.bitLockerDeviceTypeI18N = bitLockerDeviceTypeI18N;
        }

        public int getBitLockerDeviceTypeId() {
            return bitLockerDeviceTypeId;
        }

        public String getBitLockerDeviceTypeName() {
            return bitLockerDeviceTypeName;
        }

        public String getBitLockerDeviceTypeI18N() {
            return bitLockerDeviceTypeI18N;
        }
    }
    /**
     * UNPROTECTED is 0 and PROTECTED 1, so a zero id here means unprotected rather than unknown.
     */
    public enum ProtectionStatus {
        UNPROTECTED(0, "Unprotected"),
        PROTECTED(1, "Protected"),
        UNKNOWN(2, "Unknown");

        private final int protectionStatusId;
        private final String protectionStatusName;

        ProtectionStatus(int protectionStatusId, String protectionStatusName) {
            this.protectionStatusId = protectionStatusId;
            this.protectionStatusName = protectionStatusName;
        }

        public int getProtectionStatusId() {
            return protectionStatusId;
        }

        public String getProtectionStatusName() {
            return protectionStatusName;
        }
    }

    /**
     * UNKNOWN comes first with id -1, so every id is one less than ordinal(): DECRYPT has ordinal
     * 3 but id 2. Storing or resolving ids must go through getBlmErrorTypeId and a scan of
     * values(), not ordinal() or values()[id]. Each name string keeps the mixed-case spelling
     * shown for its constant.
     */
    public enum BLMErrorType {
        UNKNOWN(-1, "Unknown"),
        BACKUPRECOVERYINFORMATIONTOACTIVEDIRECTORY(0, "BackupRecoveryInformationToActiveDirectory"),
        CHANGEPASSPHRASE(1, "ChangePassphrase"),
        DECRYPT(2, "Decrypt"),
        DELETEKEYPROTECTOR(3, "DeleteKeyProtector"),
        DELETEKEYPROTECTORS(4, "DeleteKeyProtectors"),
        ENABLEAUTOUNLOCK(5, "EnableAutoUnlock"),
        ENCRYPT(6, "Encrypt"),
        GETKEYPROTECTORNUMERICALPASSWORD(7, "GetKeyProtectorNumericalPassword"),
        GETLOCKSTATUS(8, "GetLockStatus"),
        PROTECTKEYWITHEXTERNALKEY(9, "ProtectKeyWithExternalKey"),
        PROTECTKEYWITHNUMERICALPASSWORD(10, "ProtectKeyWithNumericalPassword"),
        PROTECTKEYWITHPASSPHRASE(11, "ProtectKeyWithPassphrase"),
        PROTECTKEYWITHTPM(12, "ProtectKeyWithTPM"),
        PROTECTKEYWITHTPMANDPIN(13, "ProtectKeyWithTPMAndPIN");

        public int getBlmErrorTypeId() {
            return blmErrorTypeId;
        }

        public String getBlmErrorType() {
            return blmErrorType;
        }

        private final int blmErrorTypeId;
        private final String blmErrorType;

        BLMErrorType(int blmErrorTypeId, String blmErrorType) {
            this.blmErrorTypeId = blmErrorTypeId;
            this.blmErrorType = blmErrorType;
        }
    }

    /**
     * Ids 0 to 5 follow declaration order, and within the in-progress and paused pairs encryption
     * comes before decryption: ENCRYPTIONINPROGRESS is 2 and DECRYPTIONINPROGRESS 3,
     * ENCRYPTIONPAUSED 4 and DECRYPTIONPAUSED 5.
     */
    public enum ConversionStatus {
        FULLYDECRYPTED(0, "FullyDecrypted", "blm.status.fully_decrypted"),
        FULLYENCRYPTED(1, "FullyEncrypted", "blm.status.fully_encrypted"),
        ENCRYPTIONINPROGRESS(2, "EncryptionInProgress","blm.status.encryption_inprogress"),
        DECRYPTIONINPROGRESS(3, "DecryptionInProgress","blm.status.decryption_inprogress"),
        ENCRYPTIONPAUSED(4, "EncryptionPaused","blm.status.encryption_paused"),
        DECRYPTIONPAUSED(5, "DecryptionPaused","blm.status.decryption_paused");

        private final int conversionStatusId;
        private final String conversionStatusName;
        private final String conversionStatusI18N;

        ConversionStatus(int conversionStatusId, String conversionStatusName, String conversionStatusI18N) {
            this.conversionStatusId = conversionStatusId;
            this.conversionStatusName = conversionStatusName;
            this.conversionStatusI18N = conversionStatusI18N;
        }

        public int getConversionStatusId() {
            return conversionStatusId;
        }

        public String getConversionStatusName() {
            return conversionStatusName;
        }

        public String getConversionStatusI18N() {
            return conversionStatusI18N;
        }
    }

    /**
     * Two states with ids 0 and 1. The fields are declared after the constructor, which Java
     * allows because the position of a field declaration in the class body does not affect
     * assignment to it in the constructor.
     */
    public enum LockStatus
        {
        UNLOCKED(0, "UnLocked", "blm.filter.unlocked"),
        LOCKED(1, "Locked", "blm.filter.locked");

        LockStatus(int lockStatusId, String lockStatusName, String lockStatusI18N) {
            this.lockStatusId = lockStatusId;
            this.lockStatusName = lockStatusName;
            this.lockStatusI18N = lockStatusI18N;
        }

        private final int lockStatusId;
        private final String lockStatusName;
        private final String lockStatusI18N;

        public int getLockStatusId() {
            return lockStatusId;
        }

        public String getLockStatusName() {
            return lockStatusName;
        }

        public String getLockStatusI18N() {
            return lockStatusI18N;
        }
    }
    /**
     * UNKNOWN (2) returns the same key string, dc.common.UNKNOWN, as BitLockerDeviceType.UNKNOWN.
     * Its name is the lowercase text unknown.
     */
    public enum EncryptionFlag {
        FULLENCRYPTION(0, "Full space encryption", "blm.policy.fullencryption"),
        USEDENCRYPTION(1, "Used space encryption", "blm.policy.usedencryption"),
        UNKNOWN(2, "unknown", "dc.common.UNKNOWN");

        private final int encryptionFlagId;
        private final String encryptionFlagName;
        private final String encryptionFlagI18N;

        EncryptionFlag(int encryptionFlagId, String encryptionFlagName, String encryptionFlagI18N) {
            this.encryptionFlagId = encryptionFlagId;
            this.encryptionFlagName = encryptionFlagName;
            this.encryptionFlagI18N = encryptionFlagI18N;
        }

        public int getEncryptionFlagId() {
            return encryptionFlagId;
        }

        public String getEncryptionFlagName() {
            return encryptionFlagName;
        }

        public String getEncryptionFlagI18N() {
            return encryptionFlagI18N;
        }
    }

    /**
     * UNKNOWN is -1 and NONE is 0, so each id is one below ordinal(): XTS_AES_128 has ordinal 7
     * and id 6. Apart from UNKNOWN and NONE, each name string equals the constant's name() text.
     * These ids run in sequence, unlike SupportedEncryptionMethod, where XTS_AES_128 is 2.
     */
    public enum EncryptionMethod {
        UNKNOWN(-1, "Unidentified Encryption Method"),
        NONE( 0, "None"),
        AES_128_WITH_DIFFUSER( 1, "AES_128_WITH_DIFFUSER"),
        AES_256_WITH_DIFFUSER( 2, "AES_256_WITH_DIFFUSER"),
        AES_128( 3, "AES_128"),
        AES_256( 4, "AES_256"),
        HARDWARE_ENCRYPTION( 5, "HARDWARE_ENCRYPTION"),
        XTS_AES_128(6, "XTS_AES_128"),
        XTS_AES_256( 7,"XTS_AES_256");

        private final int encryptionMethodId;

        private final String encryptionMethodName;

        EncryptionMethod(int encryptionMethodId, String encryptionMethodName) {
            this.encryptionMethodId = encryptionMethodId;
            this.encryptionMethodName = encryptionMethodName;
        }

        public String getEncryptionMethodName() {
            return encryptionMethodName;
        }

        public int getEncryptionMethodId() {
            return encryptionMethodId;
        }
    }

    /**
     * Ids 0 to 10 match ordinal(), with ALLTYPES at 0. Three entries share a key string with
     * SupportedKeyProtectorType (blm.kpt.TPM, blm.kpt.passphrase, blm.kpt.tpm_and_pin_security)
     * but carry different ids: PASSPHRASE is 8 here and 2 there.
     */
    public enum KeyProtectorType {
        ALLTYPES(0,"All types","blm.kpt.all_type"),
        TPM(1,"Trusted Platform Module", "blm.kpt.TPM"),
        EXTERNALKEY(2,"External key", "blm.kpt.external_key"),
        NUMERICALPASSWORD(3,"Numerical password","blm.kpt.numerical_password"),
        TPMANDPIN(4,"TPM And PIN", "blm.kpt.tpm_and_pin_security"),
        TPMANDSTARTUPKEY(5,"TPM And Startup Key", "blm.kpt.tpm_and_startup_key"),
        TPMANDPINANDSTARTUPKEY(6,"TPM And PIN And Startup Key","blm.kpt.tpm_and_pin_and_startup_key"),
        PUBLICKEY(7,"Public Key","blm.kpt.public_key"),
        PASSPHRASE(8,"Passphrase","blm.kpt.passphrase"),
        TPMCERTIFICATE(9,"TPM Certificate","blm.kpt.tpm_certificate"),
        SECURITYIDENTIFIER(10,"Security Identifier","blm.kpt.security_identifier");

        private final int keyProtectorTypeId;
        private final String keyProtectorTypeName;
        private final String keyProtectorTypeI18N;

        KeyProtectorType(int keyProtectorTypeId, String keyProtectorTypeName, String keyProtectorTypeI18N) {
            this.keyProtectorTypeId = keyProtectorTypeId;
            this.keyProtectorTypeName = keyProtectorTypeName;
            this.keyProtectorTypeI18N = keyProtectorTypeI18N;
        }

        public int getKeyProtectorTypeId() {
            return keyProtectorTypeId;
        }

        public String getKeyProtectorTypeName() {
            return keyProtectorTypeName;
        }

        public String getKeyProtectorTypeI18N() {
            return keyProtectorTypeI18N;
        }
    }

    /**
     * Each id is a distinct power of two held as a boxed Long, so a set of protectors fits in one
     * long: PASSPHRASE|TPM is 6, and (6 & 8) == 0 shows TPMANDPIN is not in the set. The fourth
     * argument is a second key string, returned by getSupportedKeyProtectorTypeDescription.
     */
    public enum SupportedKeyProtectorType {
        NONE(1L,"No Encryption", "blm.kpt.no_encryption","blm.kpt.no_encryption_desc", 2, false),
        PASSPHRASE(2L,"Passphrase", "blm.kpt.passphrase","blm.kpt.passphrase_desc",2,true),
        TPM(4L, "Trusted Platform Module", "blm.kpt.TPM","blm.kpt.tpm_only_desc",1,true),
        TPMANDPIN(8L,"TPM And PIN", "blm.kpt.tpm_and_pin_security","blm.kpt.tpm_and_pin_desc",1,false),
        TPMANDENHANCEDPIN(16L, "TPM And Enhanced PIN","blm.kpt.tpm_and_enhanced_pin","blm.kpt.tpm_and_enhanced_pin_desc", 1,false);

        private final Long supportedKeyProtectorTypeId;
        /**
         * Holds 1 or 2: NONE and PASSPHRASE carry 2, and the three TPM-based entries carry 1.
         */
        private final int kptApplicable;
        /**
         * True only for PASSPHRASE and TPM; every other constant holds false.
         */
        private final boolean defaultKptID;

        private final String supportedKeyProtectorTypeName;
        private final String supportedKeyProtectorTypeI18N;
        private final String supportedKeyProtectorTypeDescription;

        SupportedKeyProtectorType(Long supportedKeyProtectorTypeId, String supportedKeyProtectorTypeName, String supportedKeyProtectorTypeI18N, String supportedKeyProtectorTypeDescription, int kptApplicable, boolean defaultKptID) {
            this.supportedKeyProtectorTypeId = supportedKeyProtectorTypeId;
            this.supportedKeyProtectorTypeName = supportedKeyProtectorTypeName;
            this.supportedKeyProtectorTypeI18N = supportedKeyProtectorTypeI18N;
            this.supportedKeyProtectorTypeDescription = supportedKeyProtectorTypeDescription;
            this.kptApplicable = kptApplicable;
            this.defaultKptID = defaultKptID;
        }

        public int getKptApplicable() {
            return kptApplicable;
        }

        public Long getSupportedKeyProtectorTypeId() {
            return supportedKeyProtectorTypeId;
        }

        public String getSupportedKeyProtectorTypeI18N() {
            return supportedKeyProtectorTypeI18N;
        }

        public String getSupportedKeyProtectorTypeName() {
            return supportedKeyProtectorTypeName;
        }

        public boolean isDefaultKptID() {
            return defaultKptID;
        }

        public String getSupportedKeyProtectorTypeDescription() {
            return supportedKeyProtectorTypeDescription;
        }
    }

    /**
     * Stores only an id, with no name or key. The ids are powers of two from 1 to 16, so they
     * combine in the same way: XTS_AES_128|AES_256 is 18. They do not equal the EncryptionMethod
     * id for the same cipher, since AES_256 is 4 there and 16 here.
     */
    public enum SupportedEncryptionMethod {
        DEFAULT(1L),
        XTS_AES_128(2L),
        XTS_AES_256(4L),
        AES_128(8L),
        AES_256(16L);

        private final Long supportedEncryptionMethodId;

        SupportedEncryptionMethod(Long supportedEncryptionMethodId) {
            this.supportedEncryptionMethodId = supportedEncryptionMethodId;
        }
        public Long getSupportedEncryptionMethodId() {
            return supportedEncryptionMethodId;
        }

    }

}
