/*
 * Exercises the BitLocker REST endpoints under /api/bitlocker and the host's /bitlocker and
 * /apiview routes, using data that reaches the server only through simulated agent posts. Each
 * test starts from the same two computers built in the per-test setup. It then calls the API
 * through HostTestSupport.call and checks the responses, the database rows read back with sql, and
 * the files written under server.home. Some tests add state first, such as an applied encryption
 * policy, a scoped technician or a parameter row, and their later assertions depend on that order.
 * Helpers build request bodies and look up stored key ids by protector id.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BitLockerAgentPostTest.KEY_C;
import static com.me.smp.bitlockermanagement.BitLockerAgentPostTest.KEY_E;
import static com.me.smp.bitlockermanagement.BitLockerAgentPostTest.key;
import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static com.me.smp.bitlockermanagement.HostTestSupport.sql;
import static com.me.smp.bitlockermanagement.TestData.postAgentData;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Computer summaries and recovery keys over the REST API and the host's API route, on data the agents posted. */
class BitLockerRecoveryKeyApiTest {
    /**
     * Base path for the REST calls; the host routes are spelled out in full where they are used.
     */
    static final String API = "/api/bitlocker";
    /**
     * Resource ids returned by TestData.addComputer, set anew in each setup run.
     */
    long pc1;
    long pc2;

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    /** PC-ONE: TPM, drives C: (key {KP-C}) and D:, prerequisites passed. PC-TWO: a key {KP-E} on E:, prerequisites failed. */
    @BeforeEach
    void twoComputersPostedByTheirAgents() throws Exception {
        HostTestSupport.resetData();
        TestData.enableAddOn();
        pc1 = TestData.addComputer("PC-ONE", "CORP");
        pc2 = TestData.addComputer("PC-TWO", "CORP");
        // PC-ONE's TPM post; the summary later expects specVersion 2.0, and the host's TPM view
        // expects one row from it.
        postAgentData(1, pc1, new JSONObject().put("resource_id", String.valueOf(pc1)).put("tpm", BitLockerAgentPostTest.tpm(true)).toString());
        BitLockerAgentPostTest.postDrives(pc1);
        // PC-TWO posts only a recovery key for volume VOL-E on E: and no drive list, so its drive
        // report view comes back empty in the host route test.
        postAgentData(13, pc2, new JSONObject().put("resource_id", String.valueOf(pc2))
                .put("recovery_key", new JSONArray().put(key("VOL-E", "E:", "{KP-E}", KEY_E))).toString());
        // One prerequisite post per computer, flipped by passed. PC-ONE reports availability, OS
        // support 1, no GPO conflict and overall 1, while PC-TWO reports the opposites and overall
        // 2. The summary test expects PC-TWO's post to show up as exactly bitlocker_disabled and
        // gpo_incompatible.
        for (long pc : new long[]{pc1, pc2}) {
            boolean passed = pc == pc1;
            postAgentData(12, pc, new JSONObject().put("resource_id", String.valueOf(pc)).put("blm_details", new JSONObject().put("is_available", passed)
                    .put("machine_type", 1).put("is_os_support", passed ? 1 : 2).put("is_blm_affecting_gpo_available", !passed)
                    .put("tpm_ownership", 1).put("bios_mode", 2).put("overall_prerequisites", passed ? 1 : 2)).toString());
        }
    }

    /** A published encryption policy that the computer's agent reported as applied. */
    long applyEncryptionPolicy(long resourceId) throws Exception {
        // The 200 check carries the response body, so a rejected policy shows its error.
        HttpResponse<String> created = call("POST", API + "/blmpolicies", BitLockerPolicyApiTest.policy("Encrypt", 2));
        assertEquals(200, created.statusCode(), created.body());
        long policy = json(created).getLong("policyID");
        // Agent post with the policy id as a string inside an array and the remarks Applied. Tests
        // count the policy as applied only after this post; rotation, for example, is refused
        // before it.
        postAgentData(7, resourceId, new JSONObject().put("resource_id", String.valueOf(resourceId))
                .put("policy_id", new JSONArray().put(String.valueOf(policy))).put("remarks", "Applied").toString());
        return policy;
    }

    /**
     * Body for a recoverypasswords reveal. The password is sent Base64-encoded over its UTF-16LE
     * bytes, so "admin" becomes 10 bytes before encoding. The id and resourceId pick the key and
     * the computer that authorization checks, while computer and resourceStatus are the same in
     * every call.
     */
    static String reveal(long keyId, long resourceId, boolean audit, String password) {
        return new JSONObject().put("id", keyId).put("resourceId", resourceId).put("computer", "PC").put("auditEnabled", audit).put("resourceStatus", 61)
                .put("password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_16LE))).toString();
    }

    static long keyId(String kptId) {
        // Maps returned by sql use lower-case column names, hence recovery_key_id. get(0) throws
        // if the protector id has no stored key, so the test fails before any request is made.
        return (Long) sql("SELECT RECOVERY_KEY_ID FROM BLMRecoveryKeyDetail WHERE KEY_PROTECTOR_ID = ?", kptId).get(0).get("recovery_key_id");
    }

    @Test
    void summaryShowsDrivesTpmPolicyAndPrerequisites() throws Exception {
        applyEncryptionPolicy(pc1);
        JSONObject one = json(call("GET", API + "/blmdrivereports/" + pc1, null)).getJSONObject("blmdrivereport");
        assertEquals("PC-ONE", one.getString("resourceName"));
        assertEquals("Encrypt", one.getJSONObject("policydetail").getString("policyName"));
        assertEquals("2.0", one.getJSONArray("availabletpm").getJSONObject(0).getString("specVersion"));
        // PC-ONE passed, so its prerequisite list is present but empty.
        assertEquals(0, one.getJSONArray("prerequisites").length());
        JSONArray drives = one.getJSONArray("drivedetail");
        assertEquals(2, drives.length());
        // The order of drivedetail is not relied on; C: is picked by name from the two entries.
        JSONObject c = drives.getJSONObject(0).getString("driveName").equals("C:") ? drives.getJSONObject(0) : drives.getJSONObject(1);
        assertEquals("Fully encrypted", c.getString("encryptionStatus"));
        assertEquals("{KP-C}", c.getJSONArray("keyProtectorIds").getJSONObject(0).getString("keyProtectorId"));

        JSONObject two = json(call("GET", API + "/blmdrivereports/" + pc2, null)).getJSONObject("blmdrivereport");
        // PC-TWO has no policy post, so policyAvailable is false.
        assertEquals(false, two.getBoolean("policyAvailable"));
        assertEquals(List.of("bitlocker_disabled", "gpo_incompatible"), two.getJSONArray("prerequisites").toList());

        // Technician 21 can read only PC-TWO, so the same summary URL gives 403 for PC-ONE and 200
        // for PC-TWO.
        TestData.addUser(21, "scoped", "pw", new String[]{"DataEncryption_Read"}, pc2);
        assertEquals(403, call("GET", API + "/blmdrivereports/" + pc1, null, "scoped").statusCode());
        assertEquals(200, call("GET", API + "/blmdrivereports/" + pc2, null, "scoped").statusCode());
    }

    @Test
    void recoveryKeyInventoryIsSearchedByProtectorOrComputer() throws Exception {
        // The five-character fragment "{KP-C" finds the stored {KP-C} by partial match, and
        // includeAudit=false leaves audited keys out.
        JSONArray found = json(call("GET", API + "/keyprotectorids?kptID=" + TestData.encode("{KP-C") + "&includeAudit=false", null)).getJSONArray("keyprotectorids");
        assertEquals(1, found.length());
        assertEquals(pc1, found.getJSONObject(0).getLong("resourceId"));
        assertEquals("VOL-C", found.getJSONObject(0).getString("driveId"));
        // A term of four characters or fewer is not searched, so the field is null rather than an
        // empty array.
        assertTrue(json(call("GET", API + "/keyprotectorids?kptID=KP-C", null)).isNull("keyprotectorids"), "four characters or less are not searched");

        // Host route call on PC-TWO's {KP-E}; afterwards the computer-name search reports that key
        // with audit true.
        call("POST", "/bitlocker?actionToCall=15&resourceid=" + pc2 + "&kp_id=" + TestData.encode("{KP-E}"), null);
        JSONArray computers = json(call("GET", API + "/keyprotectorlist?resourceName=PC-TWO", null)).getJSONArray("resourceList");
        assertEquals(1, computers.length());
        // Path into the nested result: the computer, then its first drive, then that drive's first
        // protector.
        JSONObject retired = computers.getJSONObject(0).getJSONArray("driveList").getJSONObject(0).getJSONArray("keyprotectorList").getJSONObject(0);
        assertEquals("{KP-E}", retired.getString("key"));
        assertEquals(true, retired.getBoolean("audit"));
        assertEquals(400, call("GET", API + "/keyprotectorlist?bldID=1", null).statusCode(), "a drive alone names no computer");
    }

    @Test
    void recoveryKeyIsRevealedAfterReauthenticationOnly() throws Exception {
        // The default caller reauthenticates with "admin" and gets PC-ONE's C: key back in clear.
        HttpResponse<String> shown = call("POST", API + "/recoverypasswords", reveal(keyId("{KP-C}"), pc1, false, "admin"));
        assertEquals(KEY_C, json(shown).getJSONObject("recoverypassword").getString("recoveryKey"));
        // A successful reveal also counts one viewed key under "1" in the RKV object of the
        // tracker file in conf.
        JSONObject tracked = new JSONObject(Files.readString(Path.of(System.getProperty("server.home"), "conf", "BLMMEData.json")));
        assertEquals("1", tracked.getJSONObject("RKV").getString("1"), "viewed keys are counted under the customer the tracker reads");

        assertEquals(401, call("POST", API + "/recoverypasswords", reveal(keyId("{KP-C}"), pc1, false, "wrong")).statusCode());
        // The successful reveal and the failed one each leave an event; read back ordered by id,
        // they are 16302 and 16303, both for customer 1.
        assertEquals(List.of(Map.of("event_id", 16302, "customer_id", 1L), Map.of("event_id", 16303, "customer_id", 1L)),
                sql("SELECT EVENT_ID, CUSTOMER_ID FROM EventLog ORDER BY EVENT_ID LIMIT 2"));

        TestData.addUser(20, "keykeeper", "secret", new String[]{"DataEncryptionRecoveryKey_Admin"}, pc2);
        // The correct password still gives 403 when the key's computer is outside the technician's
        // scope.
        assertEquals(403, call("POST", API + "/recoverypasswords", reveal(keyId("{KP-C}"), pc1, false, "secret"), "keykeeper").statusCode());
        HttpResponse<String> own = call("POST", API + "/recoverypasswords", reveal(keyId("{KP-E}"), pc2, false, "secret"), "keykeeper");
        assertEquals(KEY_E, json(own).getJSONObject("recoverypassword").getString("recoveryKey"));
    }

    @Test
    void rotationIsRequestedOnlyWithAnEncryptionPolicyApplied() throws Exception {
        // Body naming PC-ONE's C: volume, protector and letter; it is reused unchanged after the
        // policy is applied, so only the policy differs between the two calls.
        String c = new JSONObject().put("resourceId", pc1).put("driveId", "VOL-C").put("kptId", "{KP-C}").put("driveLetter", "C:").toString();
        // Without an applied encryption policy the call still answers 200, but with no viewedTime
        // and no stored rotation row.
        HttpResponse<String> refused = call("POST", API + "/changeRecoveryKey", c);
        assertEquals(200, refused.statusCode());
        assertTrue(json(refused).isNull("viewedTime"));
        assertTrue(sql("SELECT RESOURCE_ID FROM BLMChangeRecoveryKey").isEmpty());

        applyEncryptionPolicy(pc1);
        assertTrue(json(call("POST", API + "/changeRecoveryKey", c)).getLong("viewedTime") > 0);
        assertEquals(List.of(Map.of("resource_id", pc1, "drive_id", "VOL-C", "drive_letter", "C:", "key_protector_id", "{KP-C}")),
                sql("SELECT RESOURCE_ID, DRIVE_ID, DRIVE_LETTER, KEY_PROTECTOR_ID FROM BLMChangeRecoveryKey"));
        // The accepted request is also written as pending data in customer 1's folder under
        // client-data.
        JSONArray pending = new JSONObject(Files.readString(Path.of(System.getProperty("server.home"), "client-data", "1", "blm-change-rec-key.json")))
                .getJSONArray("BLMChangeRecoveryKey");
        assertEquals("{KP-C}", pending.getJSONObject(0).getString("KEY_PROTECTOR_ID"));
        // Changing only the drive letter to D:, which does not match VOL-C and {KP-C}, gives 400.
        assertEquals(400, call("POST", API + "/changeRecoveryKey", new JSONObject(c).put("driveLetter", "D:").toString()).statusCode());
    }

    @Test
    void onDemandRefreshIsSentToTheComputersAgent() throws Exception {
        // moduleID=2 with PC-ONE as groupID answers the text true and queues one agent request
        // with code 804; moduleID=1 is rejected.
        HttpResponse<String> sent = call("GET", API + "/ondemand?moduleID=2&groupID=" + pc1, null);
        assertEquals("true", sent.body());
        assertEquals(List.of(Map.of("resource_id", pc1, "request_code", 804)), sql("SELECT RESOURCE_ID, REQUEST_CODE FROM AgentRequest"));
        assertEquals(400, call("GET", API + "/ondemand?moduleID=1&groupID=" + pc1, null).statusCode());
    }

    @Test
    void prerequisiteFailureCategoriesCountTheFailedComputers() throws Exception {
        JSONObject categories = json(call("GET", API + "/prerequisite/categories", null));
        // Only PC-TWO failed its prerequisites, so the total of failed machines is 1.
        assertEquals(1, categories.getInt("totalPrerequisitesFailedMachineCount"));
        JSONArray list = categories.getJSONArray("prerequisites");
        assertEquals("bitlocker_disabled", list.getJSONObject(0).getString("name"));
        assertEquals("0", list.getJSONObject(0).getString("filterValue"));
        assertEquals("gpo_incompatible", list.getJSONObject(1).getString("name"));
    }

    @Test
    void recoveryKeyRetentionIsReadAndSet() throws Exception {
        assertEquals(true, json(call("GET", API + "/retainRecoveryKey", null)).getBoolean("retainRecoveryKeyEnabled"));
        // User 41 holds only All_Managed_Computer, which is not enough to change retention.
        TestData.addUser(41, "allpcs", "pw", new String[]{"All_Managed_Computer"});
        assertEquals(403, call("POST", API + "/retainRecoveryKey", "{\"retainRecoveryKeyEnabled\":false,\"removeOldRecKey\":true}", "allpcs").statusCode());
        // The default caller turns retention off, and the response returns the stored value as the
        // string "false".
        JSONObject set = json(call("POST", API + "/retainRecoveryKey", "{\"retainRecoveryKeyEnabled\":false,\"removeOldRecKey\":true}"));
        assertEquals("false", set.getString("paramValue"));
        assertEquals(false, json(call("GET", API + "/retainRecoveryKey", null)).getBoolean("retainRecoveryKeyEnabled"));
    }

    @Test
    void allRecoveryKeysAreExportedOnlyWhileTheParameterIsOn() throws Exception {
        assertEquals("This operation is not allowed", call("GET", API + "/exportAllRecKey", null).body());
        // Storing blm_export_all_rec_key as 'true' turns the export on.
        sql("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('blm_export_all_rec_key', 'true') RETURNING PARAM_NAME");
        assertEquals(200, call("GET", API + "/exportAllRecKey", null).statusCode());
        // The export goes to a per-user folder for admin with id 1, inside a subfolder 1, and
        // holds exactly one file.
        File[] files = Path.of(System.getProperty("server.home"), "BLMRecKey", "admin__ID__1", "1").toFile().listFiles();
        assertEquals(1, files.length);
        String csv = Files.readString(files[0].toPath());
        assertTrue(csv.contains("PC-ONE,") && csv.contains("KP-C," + KEY_C) && csv.contains("KP-E," + KEY_E), csv);
    }

    @Test
    void hostApiRouteServesTheKeyLookupAndTheReportViews() throws Exception {
        sql("INSERT INTO UESAgentStatusToResource (RESOURCE_ID, ADD_ON_ID, STATUS) VALUES (?, 1, '1'), (?, 1, '1') RETURNING RESOURCE_ID", pc1, pc2);
        // Domain, name and protector are given in lower case and without braces, and PC-ONE's
        // {KP-C} key is still found.
        JSONArray keys = new JSONArray(call("GET", "/apiview/handler/getRecoveryKeyDetails?domainfilter=corp&compname=pc-one&keyprotectorid=KP-C", null).body());
        assertEquals(1, keys.length());
        assertEquals(KEY_C, keys.getJSONObject(0).getString("recovery_key"));

        JSONArray tpm = json(call("GET", "/apiview/views/TPMReportView?domainfilter=CORP", null)).getJSONArray("rows");
        assertEquals(1, tpm.length());
        assertEquals("IFX", tpm.getJSONObject(0).getString("BLMTPMDetail.MANUFACTURER_ID_TXT"));
        assertTrue(!tpm.getJSONObject(0).has("BLMResourceDetail.IS_AVAILABLE"), "the TPM report drops the availability column");
        // residfilter narrows the drive view to one computer: two rows for PC-ONE and none for
        // PC-TWO, which posted no drives.
        JSONArray drives = json(call("GET", "/apiview/views/BitLockerReportView?residfilter=" + pc1, null)).getJSONArray("rows");
        assertEquals(2, drives.length());
        assertEquals(0, json(call("GET", "/apiview/views/BitLockerReportView?residfilter=" + pc2, null)).getJSONArray("rows").length());

        // A technician scoped to PC-TWO sees no rows in the drive view, even without a filter.
        TestData.addUser(21, "scoped", "secret", new String[]{"DataEncryption_Read"}, pc2);
        assertEquals(0, json(call("GET", "/apiview/views/BitLockerReportView", null, "scoped")).getJSONArray("rows").length());
    }
}
