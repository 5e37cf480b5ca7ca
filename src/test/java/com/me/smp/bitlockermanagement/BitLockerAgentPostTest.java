/*
 * Posts agent data to the test host's /bitlocker endpoint and checks the rows it leaves in the
 * BitLocker tables. The actionToCall value picks the kind of data: TPM details, drive status, key
 * protector checks, recovery keys, applied or removed policies, errors, rotation acknowledgement
 * and availability. A post either names a resource id through postAgentData, or names a computer
 * and domain through postByName. Name-based posts are handled on the "bit-locker-data" queue, so
 * the helper waits for that queue before the test reads tables. Each test starts with the add-on
 * enabled and two fresh computers in domain CORP.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.sql;
import static com.me.smp.bitlockermanagement.TestData.postAgentData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.addons.AddOnsHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Agent posts to /bitlocker, in the forms BitLockerHandler and BLMAgentDataHandler parse. */
class BitLockerAgentPostTest {
    /**
     * Recovery passwords in eight groups of six digits: KEY_C is the key sent for drive C: and
     * KEY_E the one for E:, and tests expect them back in plain text from the tables.
     */
    static final String KEY_C = "111111-222222-333333-444444-555555-666666-777777-888888";
    static final String KEY_E = "123456-123456-123456-123456-123456-123456-123456-123456";
    /**
     * Resource ids handed out by addComputer, set again before each test because resetData removes
     * the earlier computers.
     */
    long pc1;
    long pc2;

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void enabledWithTwoComputers() throws Exception {
        HostTestSupport.resetData();
        // The add-on must be enabled before posting: the refusal test switches it off and then
        // expects 403.
        TestData.enableAddOn();
        pc1 = TestData.addComputer("PC-ONE", "CORP");
        pc2 = TestData.addComputer("PC-TWO", "CORP");
    }

    /** A recovery password as the agent sends it: encrypted for the server (mode 9). */
    static String sealed(String key) {
        // Tests then read the stored RECOVERY_KEY as plain KEY_C with ENC_STATUS false, so the
        // server decrypts the mode 9 value before storing it.
        return new CryptoAPI().encrypt(key, 9);
    }

    /**
     * A present, activated, enabled and ready TPM whose owned flag varies, so the stored IS_OWNED
     * value can be told apart from the defaults.
     */
    static JSONObject tpm(boolean owned) {
        return new JSONObject().put("is_available", true).put("is_activated", true).put("is_enabled", true).put("is_owned", owned)
                .put("is_ready", true).put("spec_version", "2.0, 0, 1.59").put("manufacturer_id", 1229346816).put("manufacturer_id_txt", "IFX")
                .put("manufacturer_version", "7.85").put("manufacturer_version_info", "SLB9670").put("physical_presence_version_info", "1.3");
    }

    /**
     * Builds one drive entry. protection_status is 1 only when conversion is 1, and the protector
     * varargs become available_key_protectors; for example, drive("VOL-C", "C:", 0, 100, 1, 1, 3)
     * gives protection 1 and protectors [1, 3].
     */
    static JSONObject drive(String deviceId, String letter, int volumeType, int percentage, int conversion, int... protectors) {
        return new JSONObject().put("device_id", deviceId).put("drive_letter", letter).put("dip", "SCSI\\DISK&" + letter)
                .put("persistent_volume_id", "{" + deviceId + "}").put("volume_type", volumeType).put("version", 2)
                .put("encryption_percentage", percentage).put("conversion_status", conversion).put("drive_format", "NTFS")
                .put("drive_size_in_bytes", 256000000000L).put("drive_size", "238 GB").put("protection_status", conversion == 1 ? 1 : 0)
                .put("drive_type", 1).put("encryption_method", 6).put("encryption_flags", 0).put("lock_status", 0)
                .put("is_autounlock_enabled", false).put("available_key_protectors", new JSONArray(protectors));
    }

    /**
     * A recovery key entry for one drive and protector, with the password sealed in the same way
     * the agent sends it.
     */
    static JSONObject key(String deviceId, String letter, String kptId, String password) {
        return new JSONObject().put("device_id", deviceId).put("drive_letter", letter).put("dip", "SCSI\\DISK&" + letter)
                .put("key_protector_id", kptId).put("recovery_password", sealed(password));
    }

    /** Type 2 for the computer: drive C: fully encrypted with a recovery key, D: in progress with a passphrase. */
    static void postDrives(long resourceId) throws Exception {
        // The protectors [1, 3] on C: and [3, 8] on D: make four rows in BLMAvailableKeyProtector,
        // which is the count the drive test expects.
        JSONObject body = new JSONObject().put("resource_id", String.valueOf(resourceId))
                .put("bitlocker", new JSONArray().put(drive("VOL-C", "C:", 0, 100, 1, 1, 3)).put(drive("VOL-D", "D:", 1, 100, 2, 3, 8)))
                .put("recovery_key", new JSONArray().put(key("VOL-C", "C:", "{KP-C}", KEY_C)))
                .put("passphrase", new JSONArray().put(new JSONObject().put("device_id", "VOL-D").put("drive_letter", "D:")
                        .put("dip", "SCSI\\DISK&D:").put("key_protector_id", "{PP-D}")));
        // Posts by resource id answer "Success" in the response body, and tests read the tables
        // straight after, without waiting on a queue.
        assertEquals("Success", postAgentData(2, resourceId, body.toString()).body());
    }

    /** A post naming the computer by name and domain (no resource id), as agents of a fresh install do. */
    static HttpResponse<String> postByName(int type, String computer, String body) throws Exception {
        HttpResponse<String> response = call("POST", "/bitlocker?actionToCall=" + type + "&computer=" + computer + "&domain=CORP", body);
        // Name-based posts are processed on this queue, so without the wait the tables could still
        // hold the state from before the post.
        DCQueueHandler.getQueue("bit-locker-data").awaitIdle();
        return response;
    }

    static List<Map<String, Object>> keys(long resourceId) {
        // Joins each key to its protector link and then to its drive, keeps only one computer's
        // rows, and sorts by protector id; "{KP-C2}" therefore comes before "{KP-C}" because '2'
        // sorts below '}'.
        return sql("SELECT k.KEY_PROTECTOR_ID, k.RECOVERY_KEY, k.ENC_STATUS, d.DEVICE_ID FROM BLMRecoveryKeyDetail k JOIN BitLockerDriveToProtectorType t ON t.BLD2KPT_ID = k.BLD2KPT_ID "
                + "JOIN BitLockerDrive d ON d.BLD_ID = t.BLD_ID WHERE d.RESOURCE_ID = ? ORDER BY k.KEY_PROTECTOR_ID", resourceId);
    }

    @Test
    void tpmDetailsAreStoredForEitherNamingAndDroppedWhenTheTpmIsGone() throws Exception {
        JSONObject tpm = tpm(false);
        // The TPM for pc1 is posted by resource id and the same TPM for PC-TWO by name, so both
        // ways of naming must lead to a row keyed by the right resource id.
        assertEquals("Success", postAgentData(1, pc1, new JSONObject().put("resource_id", String.valueOf(pc1)).put("tpm", tpm).toString()).body());
        postByName(1, "PC-TWO", new JSONObject().put("computer_name", "PC-TWO").put("domain_name", "CORP").put("tpm", tpm).toString());
        List<Map<String, Object>> rows = sql("SELECT RESOURCE_ID, IS_OWNED, MANUFACTURER_ID_TXT FROM BLMTPMDetail ORDER BY RESOURCE_ID");
        assertEquals(List.of(pc1, pc2), rows.stream().map(r -> r.get("resource_id")).toList());
        assertEquals(false, rows.get(0).get("is_owned"));
        assertEquals("IFX", rows.get(1).get("manufacturer_id_txt"));

        // A TPM reported as not available deletes that computer's row and leaves pc2's row alone.
        postAgentData(1, pc1, new JSONObject().put("resource_id", String.valueOf(pc1)).put("tpm", new JSONObject().put("is_available", false)).toString());
        assertEquals(List.of(pc2), sql("SELECT RESOURCE_ID FROM BLMTPMDetail").stream().map(r -> r.get("resource_id")).toList());
    }

    @Test
    void driveStatusStoresDrivesProtectorsKeysAndPassphrases() throws Exception {
        postDrives(pc1);
        List<Map<String, Object>> status = sql("SELECT d.DEVICE_ID, s.ENCRYPTION_PERCENTAGE, s.ENCRYPTION_STATUS FROM BitLockerDrive d "
                + "JOIN BitLockerStatus s ON s.BLD_ID = d.BLD_ID WHERE d.RESOURCE_ID = ? ORDER BY d.DEVICE_ID", pc1);
        // One status row per drive: VOL-C sorts first at 100%, and VOL-D second.
        assertEquals(2, status.size());
        assertEquals(100, status.get(0).get("encryption_percentage"));
        assertEquals(99, status.get(1).get("encryption_percentage"), "100% reported while still converting is shown as 99");
        // Only C: sent a recovery key. It is stored decrypted, with ENC_STATUS false, under drive
        // VOL-C.
        assertEquals(List.of(Map.of("key_protector_id", "{KP-C}", "recovery_key", KEY_C, "enc_status", false, "device_id", "VOL-C")), keys(pc1));
        assertEquals("{PP-D}", sql("SELECT KEY_PROTECTOR_ID FROM BLMPasswordDetail").get(0).get("key_protector_id"));
        // 2 + 2 protectors from the two drives give 4.
        assertEquals(4L, sql("SELECT COUNT(*) AS N FROM BLMAvailableKeyProtector").get(0).get("n"));

        // The next post no longer lists D: nor the key of C:: the drive goes, the key moves to the audit table.
        postAgentData(2, pc1, new JSONObject().put("resource_id", String.valueOf(pc1))
                .put("bitlocker", new JSONArray().put(drive("VOL-C", "C:", 0, 100, 1, 1))).put("recovery_key", new JSONArray()).toString());
        assertEquals(List.of("VOL-C"), sql("SELECT DEVICE_ID FROM BitLockerDrive").stream().map(r -> r.get("device_id")).toList());
        assertTrue(keys(pc1).isEmpty());
        // The removed key is kept in the audit table with its plain value.
        assertEquals(KEY_C, sql("SELECT RECOVERY_KEY FROM BLMRecoveryKeyDetailAudit WHERE KEY_PROTECTOR_ID = '{KP-C}'").get(0).get("recovery_key"));
    }

    @Test
    void recoveryKeysPostAddsTheDriveAndItsKey() throws Exception {
        // A post for a computer the server does not know leaves no transaction open for the next one.
        postByName(13, "PC-GONE", new JSONObject().put("computer_name", "PC-GONE").put("domain_name", "CORP").toString());
        JSONObject body = new JSONObject().put("computer_name", "PC-TWO").put("domain_name", "CORP")
                .put("recovery_key", new JSONArray().put(key("VOL-E", "E:", "{KP-E}", KEY_E)));
        // The drive VOL-E was never posted as a status, yet the key post creates both the drive
        // and its key.
        assertEquals("Success", postByName(13, "PC-TWO", body.toString()).body());
        assertEquals(List.of(Map.of("key_protector_id", "{KP-E}", "recovery_key", KEY_E, "enc_status", false, "device_id", "VOL-E")), keys(pc2));
        // Checking that key again finds it, though its drive has no status row yet: it is not added a second time.
        JSONObject detail = key("VOL-E", "E:", "{KP-E}", KEY_E).put("resource_id", String.valueOf(pc2));
        // Action 14 sends the key detail itself and answers synchronously with is_available.
        assertEquals(true, HostTestSupport.json(call("POST", "/bitlocker?actionToCall=14&resourceid=" + pc2, detail.toString())).get("is_available"));
        // Only one alert row exists for pc2, which agrees with the key being stored once although
        // it was posted and then checked.
        assertEquals(1L, sql("SELECT COUNT(*) AS N FROM AlertLog WHERE RESOURCE_ID = ?", pc2).get(0).get("n"));
    }

    @Test
    void keyProtectorChecksAnswerAtOnce() throws Exception {
        postDrives(pc1);
        // Action 3 looks up a protector id, URL-encoded because of the braces, and answers at
        // once: true for a stored id and false for an unknown one.
        assertEquals(true, HostTestSupport.json(call("POST", "/bitlocker?actionToCall=3&resourceid=" + pc1 + "&kp_id=" + TestData.encode("{KP-C}"), null)).get("is_available"));
        assertEquals(false, HostTestSupport.json(call("POST", "/bitlocker?actionToCall=3&resourceid=" + pc1 + "&kp_id=" + TestData.encode("{KP-X}"), null)).get("is_available"));

        // The protector id is new on a drive that is already known, so the check adds the key and
        // answers true.
        JSONObject detail = key("VOL-C", "C:", "{KP-C2}", KEY_E).put("resource_id", String.valueOf(pc1));
        assertEquals(true, HostTestSupport.json(call("POST", "/bitlocker?actionToCall=14&resourceid=" + pc1, detail.toString())).get("is_available"));
        // Sorted by protector id, the new "{KP-C2}" comes before "{KP-C}".
        assertEquals(List.of("{KP-C2}", "{KP-C}"), keys(pc1).stream().map(r -> r.get("key_protector_id")).toList());

        // While a post of the computer waits in the queue, the synchronous checks do not answer from stale data.
        sql("INSERT INTO UESQueueBitLockerInfoExtn (RESOURCE_ID) VALUES (?) RETURNING RESOURCE_ID", pc1);
        assertEquals(false, HostTestSupport.json(call("POST", "/bitlocker?actionToCall=3&resourceid=" + pc1 + "&kp_id=" + TestData.encode("{KP-C}"), null)).get("is_available"));
    }

    @Test
    void retiredKeyMovesToTheAuditTableOnce() throws Exception {
        postDrives(pc1);
        String retire = "/bitlocker?actionToCall=15&resourceid=" + pc1 + "&kp_id=" + TestData.encode("{KP-C}");
        // Retiring answers true each time, also for a key that was already moved.
        assertEquals(true, HostTestSupport.json(call("POST", retire, null)).get("is_deleted"));
        assertEquals(true, HostTestSupport.json(call("POST", retire, null)).get("is_deleted"));
        assertTrue(keys(pc1).isEmpty());
        List<Map<String, Object>> audit = sql("SELECT RESOURCE_ID, DRIVE_ID, RECOVERY_KEY FROM BLMRecoveryKeyDetailAudit");
        // Only one audit row exists after two retirements, so the second call did not copy the key
        // again.
        assertEquals(List.of(Map.of("resource_id", pc1, "drive_id", "VOL-C", "recovery_key", KEY_C)), audit);
    }

    @Test
    void appliedPoliciesAreRecordedAndRemoved() throws Exception {
        // Creates a real policy through the API so its id can be told apart from the unknown id
        // "99999" in the applied list.
        long policy = HostTestSupport.json(call("POST", "/api/bitlocker/blmpolicies", BitLockerPolicyApiTest.policy("Laptops", 0))).getLong("policyID");
        // Only the known policy ends up in ResourcePolicy, with STATUS_ID 1, so ids that match no
        // policy are ignored.
        String applied = new JSONObject().put("policy_id", new JSONArray().put(String.valueOf(policy)).put("99999")).put("remarks", "Applied").toString();
        // A fresh JSONObject is parsed from the shared text for each computer, so adding
        // resource_id for one post does not change the other.
        postAgentData(7, pc1, new JSONObject(applied).put("resource_id", String.valueOf(pc1)).toString());
        postAgentData(7, pc2, new JSONObject(applied).put("resource_id", String.valueOf(pc2)).toString());
        String rows = "SELECT RESOURCE_ID, POLICY_ID, STATUS_ID FROM ResourcePolicy ORDER BY RESOURCE_ID";
        assertEquals(List.of(Map.of("resource_id", pc1, "policy_id", policy, "status_id", 1), Map.of("resource_id", pc2, "policy_id", policy, "status_id", 1)), sql(rows));

        // Action 9 for PC-TWO removes only that computer's applied policies, and pc1's row
        // remains.
        postByName(9, "PC-TWO", new JSONObject().put("computer_name", "PC-TWO").put("domain_name", "CORP").toString());
        assertEquals(List.of(Map.of("resource_id", pc1, "policy_id", policy, "status_id", 1)), sql(rows));
    }

    @Test
    void agentErrorsAreStoredAndCountedForTracking() throws Exception {
        String error = new JSONObject().put("resource_id", String.valueOf(pc1)).put("error_code", 2150694913L).put("action", 3).put("description", "TPM not ready").toString();
        // The same error is posted twice. The status table keeps one row per computer, with
        // remarks built as "action - description".
        postAgentData(10, pc1, error);
        postAgentData(10, pc1, error);
        assertEquals(List.of(Map.of("resource_id", pc1, "status", 3, "remarks", "3 - TPM not ready")), sql("SELECT RESOURCE_ID, STATUS, REMARKS FROM ResToBLMErrorStatus"));
        JSONObject tracked = new JSONObject(Files.readString(Path.of(System.getProperty("server.home"), "conf", "BLMMEData.json")));
        // The tracking file counts repeats: under "1", then action "3", then the error code, the
        // value reaches "2" after the two posts.
        assertEquals("2", tracked.getJSONObject("1").getJSONObject("3").getString("2150694913"));
    }

    @Test
    void finishedRotationIsAcknowledged() throws Exception {
        // Two pending rotations, one for each computer.
        sql("INSERT INTO BLMChangeRecoveryKey (RESOURCE_ID, DRIVE_ID, DRIVE_LETTER, KEY_PROTECTOR_ID, VIEWED_TIME) VALUES (?, 'VOL-C', 'C:', '{KP-C}', 1), (?, 'VOL-E', 'E:', '{KP-E}', 2) RETURNING RESOURCE_ID", pc1, pc2);
        // Acknowledging pc1's drive VOL-C deletes its row and leaves pc2's row.
        postAgentData(11, pc1, new JSONObject().put("resource_id", String.valueOf(pc1)).put("drive_id", "VOL-C").put("drive_letter", "C:").toString());
        assertEquals(List.of(pc2), sql("SELECT RESOURCE_ID FROM BLMChangeRecoveryKey").stream().map(r -> r.get("resource_id")).toList());
        // The customer's client-data file is written again from the rows that remain, so it lists
        // only "{KP-E}".
        JSONArray pending = new JSONObject(Files.readString(Path.of(System.getProperty("server.home"), "client-data", "1", "blm-change-rec-key.json")))
                .getJSONArray("BLMChangeRecoveryKey");
        assertEquals(1, pending.length());
        assertEquals("{KP-E}", pending.getJSONObject(0).getString("KEY_PROTECTOR_ID"));
    }

    @Test
    void availabilityAndPrerequisitesAreStored() throws Exception {
        postAgentData(12, pc1, new JSONObject().put("resource_id", String.valueOf(pc1)).put("blm_details", new JSONObject().put("is_available", true)
                .put("machine_type", 1).put("is_os_support", 1).put("is_blm_affecting_gpo_available", false).put("tpm_ownership", 1)
                .put("bios_mode", 2).put("overall_prerequisites", 1)).toString());
        postAgentData(12, pc2, new JSONObject().put("resource_id", String.valueOf(pc2)).put("blm_details", new JSONObject().put("is_available", false)
                .put("machine_type", 2).put("is_os_support", 2).put("is_blm_affecting_gpo_available", true).put("tpm_ownership", 3)
                .put("bios_mode", 1).put("overall_prerequisites", 2)).toString());
        // machine_type is stored as DEVICE_TYPE and is_available as IS_AVAILABLE, one row per
        // computer.
        assertEquals(List.of(Map.of("resource_id", pc1, "is_available", true, "device_type", 1), Map.of("resource_id", pc2, "is_available", false, "device_type", 2)),
                sql("SELECT RESOURCE_ID, IS_AVAILABLE, DEVICE_TYPE FROM BLMResourceDetail ORDER BY RESOURCE_ID"));
        // The GPO flag turns into a code: false gives GPO_SUPPORT 1 and true gives 2. The other
        // fields are stored as sent: OS support, TPM ownership, BIOS mode and overall
        // prerequisites.
        assertEquals(List.of(Map.of("os_support", 1, "gpo_support", 1, "tpm_status", 1, "bios_type", 2, "prerequisite_status", 1),
                Map.of("os_support", 2, "gpo_support", 2, "tpm_status", 3, "bios_type", 1, "prerequisite_status", 2)),
                sql("SELECT OS_SUPPORT, GPO_SUPPORT, TPM_STATUS, BIOS_TYPE, PREREQUISITE_STATUS FROM BLMResourceDetailsExtension ORDER BY RESOURCE_ID"));
    }

    @Test
    void postsAreRefusedWhileDisabledOrWithoutAPlainComputer() throws Exception {
        String body = new JSONObject().put("resource_id", String.valueOf(pc1)).put("blm_details", new JSONObject().put("is_available", true)).toString();
        // With neither resourceid nor computer in the query, the post is refused.
        assertEquals(403, call("POST", "/bitlocker?actionToCall=12", body).statusCode(), "no resource and no computer");
        // A computer or domain name that contains path characters, such as "../" or "C:\", is
        // refused with 403.
        assertEquals(403, call("POST", "/bitlocker?actionToCall=12&computer=..%2F..%2Fconf&domain=CORP", body).statusCode());
        assertEquals(403, call("POST", "/bitlocker?actionToCall=12&computer=PC-ONE&domain=C%3A%5Ctmp", body).statusCode());

        // The body names pc1, but the post is made for pc2. The host still answers "Success", yet
        // stores nothing.
        assertEquals("Success", postAgentData(12, pc2, body).body());
        assertTrue(sql("SELECT RESOURCE_ID FROM BLMResourceDetail").isEmpty(), "a post whose data names another computer is dropped");

        // After the add-on is switched off for the test customer, even a valid post is refused
        // with 403 and stores nothing.
        AddOnsHandler.switchForCustomer(0, TestData.CUSTOMER);
        assertEquals(403, postAgentData(12, pc1, body).statusCode());
        assertTrue(sql("SELECT RESOURCE_ID FROM BLMResourceDetail").isEmpty());
    }
}
