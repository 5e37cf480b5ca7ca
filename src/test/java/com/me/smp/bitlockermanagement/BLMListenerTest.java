package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BLMLifecycleTest.event;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Host events reaching the add-on's listeners through the host's dispatch, and their queues. */
class BLMListenerTest {
    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void cleanData() throws Exception {
        HostTestSupport.resetData();
    }

    /** A drive of the computer with a recovery key (encrypted when encStatus), as stored before; returns the key's id. */
    static long addRecoveryKey(long resourceId, String key, boolean encStatus, long createdTime) {
        long drive = (Long) HostDB.value("INSERT INTO BitLockerDrive (RESOURCE_ID, DEVICE_ID, DRIVE_LETTER, CUSTOMER_ID) VALUES (?, ?, 'C:', 1) RETURNING BLD_ID",
                resourceId, "vol-" + resourceId + "-" + key.hashCode());
        long kpt = (Long) HostDB.value("INSERT INTO BitLockerDriveToProtectorType (BLD_ID, KPT_ID) VALUES (?, 3) RETURNING BLD2KPT_ID", drive);
        return (Long) HostDB.value("INSERT INTO BLMRecoveryKeyDetail (BLD2KPT_ID, KEY_PROTECTOR_ID, RECOVERY_KEY, ENC_STATUS, CREATED_TIME, MODIFIED_TIME) "
                + "VALUES (?, ?, ?, ?, ?, ?) RETURNING RECOVERY_KEY_ID", kpt, "{KP-" + drive + "}", key, encStatus, createdTime, createdTime);
    }

    /** A retired recovery key of the computer in the audit table; returns its id. */
    static long addAuditKey(long resourceId, String key, boolean encStatus, long createdTime) {
        return (Long) HostDB.value("INSERT INTO BLMRecoveryKeyDetailAudit (RESOURCE_ID, CUSTOMER_ID, DRIVE_ID, KEY_PROTECTOR_ID, RECOVERY_KEY, ENC_STATUS, CREATED_TIME) "
                + "VALUES (?, 1, 'vol', '{KP-old}', ?, ?, ?) RETURNING RECOVERY_KEY_AUDIT_ID", resourceId, key, encStatus, createdTime);
    }

    @Test
    void deletedComputersGetTheirRecoveryKeysStampedAsRemoved() throws Exception {
        long gone = TestData.addComputer("PC-GONE", "CORP");
        long kept = TestData.addComputer("PC-KEPT", "CORP");
        long goneKey = addRecoveryKey(gone, "111111-222222-333333-444444-555555-666666-777777-888888", false, 1000);
        long goneAudit = addAuditKey(gone, "000000", false, 1000);
        long keptKey = addRecoveryKey(kept, "123456-123456-123456-123456-123456-123456-123456-123456", false, 1000);
        long started = System.currentTimeMillis();

        event("computers-deleted", new JSONObject().put("resourceIds", List.of(gone)));

        assertNull(HostDB.value("SELECT 1 FROM ManagedComputer WHERE RESOURCE_ID = ?", gone));
        long stamped = (Long) HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", goneKey);
        assertTrue(stamped >= started);
        assertEquals(stamped, HostDB.value("SELECT CREATED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", goneKey));
        assertEquals(stamped, HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetailAudit WHERE RECOVERY_KEY_AUDIT_ID = ?", goneAudit));
        assertNull(HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", keptKey));
    }
}
