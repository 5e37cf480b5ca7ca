package com.me.smp.bitlockermanagement;

import com.me.devicemanagement.framework.server.util.HostDB;

/** The BitLocker state of computers as the agent reports it, for the view tests. */
final class ViewData {
    private ViewData() {
    }

    /** A managed computer whose BitLocker component has the status; availability null: not reported. */
    static long computer(String name, String domain, Boolean available, int deviceType, String componentStatus) {
        long id = TestData.addComputer(name, domain);
        HostDB.update("INSERT INTO UESAgentStatusToResource (RESOURCE_ID, ADD_ON_ID, STATUS, AGENT_VERSION) "
                + "SELECT ?, ADD_ON_ID, ?, '1.0' FROM AddOns WHERE ADD_ON_NAME = 'BitLocker'", id, componentStatus);
        if (available != null) {
            HostDB.update("INSERT INTO BLMResourceDetail (RESOURCE_ID, IS_AVAILABLE, DEVICE_TYPE, UPDATED_TIME) VALUES (?, ?, ?, 1)", id, available, deviceType);
        }
        return id;
    }

    static void prerequisites(long id, int os, int gpo, int tpm, int bios, int status) {
        HostDB.update("INSERT INTO BLMResourceDetailsExtension (RESOURCE_ID, OS_SUPPORT, GPO_SUPPORT, TPM_STATUS, BIOS_TYPE, PREREQUISITE_STATUS) "
                + "VALUES (?, ?, ?, ?, ?, ?)", id, os, gpo, tpm, bios, status);
    }

    /** An Infineon TPM. */
    static void tpm(long id, boolean enabled, boolean activated, boolean owned) {
        HostDB.update("INSERT INTO BLMTPMDetail (RESOURCE_ID, IS_AVAILABLE, IS_ENABLED, IS_ACTIVATED, IS_OWNED, MANUFACTURER_ID, MANUFACTURER_ID_TXT) "
                + "VALUES (?, true, ?, ?, ?, 1229346816, 'IFX')", id, enabled, activated, owned);
    }

    /** A drive of a physical machine (version 2, unlocked). */
    static void drive(long id, String letter, int encryption, int percentage, long size, int protection, int method, String volumeId) {
        long drive = ((Number) HostDB.value("INSERT INTO BitLockerDrive (RESOURCE_ID, DEVICE_ID, DRIVE_LETTER, CUSTOMER_ID) VALUES (?, ?, ?, ?) RETURNING BLD_ID",
                id, volumeId, letter, TestData.CUSTOMER)).longValue();
        HostDB.update("INSERT INTO BitLockerStatus (BLD_ID, VERSION, DRIVE_LETTER, PERSISTENT_VOLUME_ID, VOLUME_TYPE, ENCRYPTION_PERCENTAGE, DRIVE_SIZE, "
                + "PROTECTION_STATUS, DRIVE_TYPE, ENCRYPTION_STATUS, ENCRYPTION_METHOD, LOCK_STATUS) VALUES (?, 2, ?, ?, ?, ?, ?, ?, 1, ?, ?, 0)",
                drive, letter, volumeId, "C:".equals(letter) ? 0 : 1, percentage, size, protection, encryption, method);
    }
}
