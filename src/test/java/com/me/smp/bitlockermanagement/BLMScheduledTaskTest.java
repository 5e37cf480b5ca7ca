/*
 * Runs the add-on's scheduled tasks on demand through the host's task endpoint. It checks what
 * they delete or rewrite: trashed policies, recovery keys of removed computers, old key exports
 * and encrypted keys. Data is built with HostDB and helpers borrowed from BLMLifecycleTest and
 * BLMListenerTest, with times moved back by whole days of DAY milliseconds. Licence flags and the
 * demo-mode property apply to the whole host, so clearHostSettings resets them after every test,
 * whether it passed or failed.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BLMLifecycleTest.event;
import static com.me.smp.bitlockermanagement.BLMLifecycleTest.param;
import static com.me.smp.bitlockermanagement.BLMLifecycleTest.policy;
import static com.me.smp.bitlockermanagement.BLMListenerTest.addAuditKey;
import static com.me.smp.bitlockermanagement.BLMListenerTest.addRecoveryKey;
import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The add-on's scheduled tasks, run through the host's scheduler on data made for them. */
class BLMScheduledTaskTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
     */
    static final long DAY = 86_400_000L;
    /**
     * A fixed recovery key in eight groups of six digits, searched for in exports and compared
     * after decryption.
     */
    static final String KEY = "111111-222222-333333-444444-555555-666666-777777-888888";

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void cleanData() throws Exception {
        HostTestSupport.resetData();
    }

    @AfterEach
    void clearHostSettings() {
        SecurityAddOnFlags.getInstance().setFlags("BitLocker", false, false);
        System.clearProperty("host.demo.mode");
    }

    static void runSchedule(String name) throws Exception {
        // Sends no body; a status other than 200 fails the test, and the assertions that follow
        // check what the task actually did.
        assertEquals(200, call("POST", "/host/tasks/" + name, null).statusCode());
    }

    /** A BitLocker policy trashed (or not) with its last change the given days ago. */
    static long policyChanged(String name, boolean trashed, int daysAgo) throws Exception {
        long id = policy(name, false);
        // daysAgo * DAY is computed as long because DAY is long: 31 days is 2,678,400,000 ms, more
        // than an int can hold.
        HostDB.update("UPDATE Policy SET IS_DELETED = ?, MODIFIED_TIME = ? WHERE POLICY_ID = ?", trashed, System.currentTimeMillis() - daysAgo * DAY, id);
        return id;
    }

    static List<Long> policies() {
        return HostDB.column("SELECT POLICY_ID FROM Policy ORDER BY POLICY_ID");
    }

    @Test
    void trashCleanupPurgesBitLockerPoliciesTrashedOver30DaysAgo() throws Exception {
        // 31 days is past the 30-day limit and 29 is within it. The live policy is old but not
        // trashed, and the Firewall row is trashed at time 0 but is not a BitLocker policy, so
        // only Old trash is purged, together with its BitLockerMgmtPolicy row.
        long old = policyChanged("Old trash", true, 31);
        long recent = policyChanged("Recent trash", true, 29);
        long live = policyChanged("Old live", false, 90);
        long other = (Long) HostDB.value("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, IS_DELETED, MODIFIED_TIME) VALUES ('Firewall', 'Firewall', TRUE, 0) RETURNING POLICY_ID");
        // The first BitLocker flag has to be true for the purge; the next test shows nothing is
        // purged without it.
        SecurityAddOnFlags.getInstance().setFlags("BitLocker", true, false);

        runSchedule("BLMTrashCleanupDailyTasks");

        assertEquals(List.of(recent, live, other), policies());
        assertEquals(0L, HostDB.value("SELECT COUNT(*) FROM BitLockerMgmtPolicy WHERE POLICY_ID = ?", old));
    }

    @Test
    void trashCleanupDoesNothingWithoutTheLicenceOrInDemoMode() throws Exception {
        policyChanged("Old trash", true, 40);
        List<Long> before = policies();
        runSchedule("BLMTrashCleanupDailyTasks");
        assertEquals(before, policies());

        SecurityAddOnFlags.getInstance().setFlags("BitLocker", true, false);
        // Even with the flag set, demo mode keeps the cleanup from deleting anything.
        System.setProperty("host.demo.mode", "true");
        runSchedule("BLMTrashCleanupDailyTasks");
        assertEquals(before, policies());
    }

    /** A computer with a current and a retired recovery key, removed from management the given days ago. */
    static long removedComputer(String name, int daysAgo) throws Exception {
        long computer = TestData.addComputer(name, "CORP");
        addRecoveryKey(computer, KEY, false, 1000);
        addAuditKey(computer, KEY, false, 1000);
        // The delete event stamps the keys with the current time, and both tables are then moved
        // back to daysAgo so retention sees an old removal.
        event("computers-deleted", new JSONObject().put("resourceIds", List.of(computer)));
        long removed = System.currentTimeMillis() - daysAgo * DAY;
        HostDB.update("UPDATE BLMRecoveryKeyDetail SET RESOURCE_REMOVED_TIME = ? WHERE BLD2KPT_ID IN "
                + "(SELECT BLD2KPT_ID FROM BitLockerDriveToProtectorType k JOIN BitLockerDrive d ON d.BLD_ID = k.BLD_ID WHERE d.RESOURCE_ID = ?)", removed, computer);
        HostDB.update("UPDATE BLMRecoveryKeyDetailAudit SET RESOURCE_REMOVED_TIME = ? WHERE RESOURCE_ID = ?", removed, computer);
        return computer;
    }

    static List<Long> computersWithKeys() {
        return HostDB.column("SELECT d.RESOURCE_ID FROM BLMRecoveryKeyDetail r JOIN BitLockerDriveToProtectorType k ON k.BLD2KPT_ID = r.BLD2KPT_ID "
                + "JOIN BitLockerDrive d ON d.BLD_ID = k.BLD_ID ORDER BY 1");
    }

    static List<Long> computersWithAuditKeys() {
        return HostDB.column("SELECT RESOURCE_ID FROM BLMRecoveryKeyDetailAudit ORDER BY 1");
    }

    @Test
    void recoveryKeyCleanupPurgesKeysOfComputersRemovedBeforeTheRetention() throws Exception {
        long longGone = removedComputer("PC-1", 400);
        long recentlyGone = removedComputer("PC-2", 100);
        long managed = TestData.addComputer("PC-3", "CORP");
        addRecoveryKey(managed, KEY, false, 1000);
        // The managed computer's key gets a removed time of 0 instead of null and still survives,
        // so 0 is not taken as an old removal.
        HostDB.update("UPDATE BLMRecoveryKeyDetail SET RESOURCE_REMOVED_TIME = 0 WHERE RESOURCE_REMOVED_TIME IS NULL");

        // With no retention row stored, the 400-day-old removal loses its keys, audit keys and
        // drive, while the 100-day-old one stays.
        runSchedule("BLMRecKeyCleanupDailyTasks");
        assertEquals(List.of(recentlyGone, managed), computersWithKeys());
        assertEquals(List.of(recentlyGone), computersWithAuditKeys());
        assertEquals(0L, HostDB.value("SELECT COUNT(*) FROM BitLockerDrive WHERE RESOURCE_ID = ?", longGone));
    }

    @Test
    void recoveryKeyRetentionFollowsTheDaysSetAndThirtyDaysWhenRetentionIsOff() throws Exception {
        long sixty = removedComputer("PC-60", 60);
        long twenty = removedComputer("PC-20", 20);
        // With 90 days kept, removals 60 and 20 days old both stay. Turning retention off then
        // falls back to 30 days, which leaves only the 20-day one.
        HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES ('RETAIN_RECOVERYKEY_DAYS_1', '90')");
        runSchedule("BLMRecKeyCleanupDailyTasks");
        assertEquals(List.of(sixty, twenty), computersWithKeys());

        assertEquals(200, call("POST", "/api/bitlocker/retainRecoveryKey", "{\"retainRecoveryKeyEnabled\":false,\"removeOldRecKey\":false}").statusCode());
        runSchedule("BLMRecKeyCleanupDailyTasks");
        assertEquals(List.of(twenty), computersWithKeys());
        assertEquals(List.of(twenty), computersWithAuditKeys());
    }

    @Test
    void recoveryKeyExportsOlderThan30DaysAreDeleted() throws Exception {
        long computer = TestData.addComputer("PC-EXPORT", "CORP");
        addRecoveryKey(computer, KEY, false, 1000);
        HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('blm_export_all_rec_key', 'true')");
        // An old export is placed in the export folder with its last-modified time set 31 days
        // back before a fresh export is requested.
        Path exports = Path.of(System.getProperty("server.home"), "BLMRecKey", "admin__ID__1", "1");
        Path old = Files.createDirectories(exports).resolve("BLM_old_1.csv");
        Files.writeString(old, "old export");
        assertTrue(old.toFile().setLastModified(System.currentTimeMillis() - 31 * DAY));
        assertEquals(200, call("GET", "/api/bitlocker/exportAllRecKey", null).statusCode());
        List<Path> fresh;
        // Files.list has to be closed, hence the try block; every file other than the placed one
        // is the new export, and there must be exactly one, holding KEY.
        try (Stream<Path> files = Files.list(exports)) {
            fresh = files.filter(file -> !file.equals(old)).toList();
        }
        assertEquals(1, fresh.size());
        assertTrue(Files.readString(fresh.get(0)).contains(KEY));

        // No licence flag is set in this test, yet the trash cleanup still removes the export past
        // 30 days and keeps the fresh one.
        runSchedule("BLMTrashCleanupDailyTasks");
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(fresh.get(0)));
    }

    @Test
    void decryptTaskDecryptsStoredKeysAndLeavesTheOnesThatFail() throws Exception {
        long computer = TestData.addComputer("PC-ENC", "CORP");
        String otherKey = "123456-123456-123456-123456-123456-123456-123456-123456";
        // Three current keys are stored encrypted: a valid key, text that is not a recovery key,
        // and a valid ciphertext cut to 32 characters. One encrypted audit key holding another
        // valid key is added as well.
        long encrypted = addRecoveryKey(computer, ApiFactoryProvider.getCryptoAPI().encrypt(KEY, 8), true, 1000);
        long corrupt = addRecoveryKey(computer, ApiFactoryProvider.getCryptoAPI().encrypt("not a recovery key", 8), true, 1000);
        addRecoveryKey(computer, ApiFactoryProvider.getCryptoAPI().encrypt(KEY, 8).substring(0, 32), true, 1000);
        long audit = addAuditKey(computer, ApiFactoryProvider.getCryptoAPI().encrypt(otherKey, 8), true, 1000);
        HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('BLM_ENC_REC_KEY', 'true')");
        // service-start with BLM_ENC_REC_KEY set creates the decrypt schedule that runSchedule
        // then fires.
        event("service-start", new JSONObject());

        runSchedule("BitLockerDecryptAllEncKeyTask");

        assertEquals(List.of(KEY, false), List.copyOf(HostTestSupport.sql("SELECT RECOVERY_KEY, ENC_STATUS FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", encrypted).get(0).values()));
        assertEquals(List.of(otherKey, false), List.copyOf(HostTestSupport.sql("SELECT RECOVERY_KEY, ENC_STATUS FROM BLMRecoveryKeyDetailAudit WHERE RECOVERY_KEY_AUDIT_ID = ?", audit).get(0).values()));
        // The non-key text stays encrypted, and the metric file counts 2 corrupt keys, the two
        // entries that did not decrypt to a key.
        assertEquals(true, HostDB.value("SELECT ENC_STATUS FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", corrupt));
        String tracked = Files.readString(Path.of(System.getProperty("server.home"), "conf", "BLMMEData.json"));
        assertTrue(tracked.contains("\"rec_key_corrupt\":\"2\""), tracked);
        // After its run the one-off task is disabled, and the host metrics report BLMSE as true.
        assertEquals(false, HostDB.value("SELECT IS_ENABLED FROM Schedule WHERE SCHEDULE_NAME = 'BitLockerDecryptAllEncKeyTask'"));
        assertTrue(new JSONObject(json(call("GET", "/host/metrack", null)).getString("Table_Data")).getBoolean("BLMSE"));
    }

    @Test
    void decryptTaskDecryptsKeysBeyondTheFirstBatch() throws Exception {
        // generate_series adds 5001 encrypted audit rows, more than the first batch holds, so a
        // count of zero shows the task keeps going past that batch.
        HostDB.update("INSERT INTO BLMRecoveryKeyDetailAudit (RESOURCE_ID, CUSTOMER_ID, DRIVE_ID, KEY_PROTECTOR_ID, RECOVERY_KEY, ENC_STATUS, CREATED_TIME) "
                + "SELECT 1, 1, 'vol', '{KP-' || n || '}', ?, true, 1000 FROM generate_series(1, 5001) n", ApiFactoryProvider.getCryptoAPI().encrypt(KEY, 8));
        HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('BLM_ENC_REC_KEY', 'true')");
        event("service-start", new JSONObject());

        runSchedule("BitLockerDecryptAllEncKeyTask");

        assertEquals(0L, HostDB.value("SELECT COUNT(*) FROM BLMRecoveryKeyDetailAudit WHERE ENC_STATUS"));
    }
}
