/*
 * Sends host events through BLMLifecycleTest.event and checks the add-on's reaction. The cases are
 * an added domain getting dynamic-group collection meta data, a changed custom group moving its
 * collection between domains, and deleted computers having their recovery keys stamped. The static
 * helpers insert drives, key protectors and recovery keys straight into the database, load the
 * deployment seed script and deploy policies through the deployment API. BLMLifecycleTest and
 * BLMScheduledTaskTest reuse these helpers. Domain checks read the JSON and XML files under the
 * client data folder rather than the database.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BLMLifecycleTest.event;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
        // Every call adds a new drive row. The device id combines the resource id with the key's
        // hashCode, so different keys on one computer give different ids unless their hash codes
        // are equal.
        long drive = (Long) HostDB.value("INSERT INTO BitLockerDrive (RESOURCE_ID, DEVICE_ID, DRIVE_LETTER, CUSTOMER_ID) VALUES (?, ?, 'C:', 1) RETURNING BLD_ID",
                resourceId, "vol-" + resourceId + "-" + key.hashCode());
        // The protector type is always 3, and the key protector id is built from the drive's id,
        // so it differs for each drive.
        long kpt = (Long) HostDB.value("INSERT INTO BitLockerDriveToProtectorType (BLD_ID, KPT_ID) VALUES (?, 3) RETURNING BLD2KPT_ID", drive);
        return (Long) HostDB.value("INSERT INTO BLMRecoveryKeyDetail (BLD2KPT_ID, KEY_PROTECTOR_ID, RECOVERY_KEY, ENC_STATUS, CREATED_TIME, MODIFIED_TIME) "
                + "VALUES (?, ?, ?, ?, ?, ?) RETURNING RECOVERY_KEY_ID", kpt, "{KP-" + drive + "}", key, encStatus, createdTime, createdTime);
    }

    /** A retired recovery key of the computer in the audit table; returns its id. */
    static long addAuditKey(long resourceId, String key, boolean encStatus, long createdTime) {
        // Audit rows link to the computer directly through RESOURCE_ID, not through a drive, and
        // all share the drive id 'vol' and the protector '{KP-old}'.
        return (Long) HostDB.value("INSERT INTO BLMRecoveryKeyDetailAudit (RESOURCE_ID, CUSTOMER_ID, DRIVE_ID, KEY_PROTECTOR_ID, RECOVERY_KEY, ENC_STATUS, CREATED_TIME) "
                + "VALUES (?, 1, 'vol', '{KP-old}', ?, ?, ?) RETURNING RECOVERY_KEY_AUDIT_ID", resourceId, key, encStatus, createdTime);
    }

    /** The deployment tests' host data (computers 5001-5004 in SALES and HR, groups 6001-6004). */
    static void deploymentData() throws Exception {
        // Whole-line '--' comments are removed and the script is split on ';', so no statement may
        // contain a semicolon inside a string; blank pieces, such as the one after the last ';',
        // are skipped.
        try (InputStream in = BLMListenerTest.class.getResourceAsStream("/deployment-data.sql")) {
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    HostDB.update(statement);
                }
            }
        }
    }

    /** Deploys a new published policy to the group; returns the collection's id. */
    static long deployTo(long group, int category) throws Exception {
        // The policy is created with type 2 and deployed with the given group category; a deploy
        // answered with anything but 200 fails the test and shows the body.
        long policy = BitLockerPolicyApiTest.create("Policy for " + group, 2, null);
        HttpResponse<String> deployed = BitLockerDeploymentApiTest.deploy(policy, group, "Group " + group, category, 2, null);
        assertEquals(200, deployed.statusCode(), deployed.body());
        return json(deployed).getJSONObject("collection").getLong("collectionID");
    }

    static Path domainFile(String domain, String file) {
        return BitLockerDeploymentApiTest.clientData().resolve("domains").resolve(domain).resolve(file);
    }

    /**
     * False both when the domain's file is missing and when the file has no key for the collection
     * id.
     */
    static boolean listed(String domain, long collection) throws Exception {
        Path meta = domainFile(domain, "collection-meta-data.json");
        return Files.exists(meta) && new JSONObject(Files.readString(meta)).has(String.valueOf(collection));
    }

    /**
     * A plain text search whose trailing '<' stops collection 12 from matching a tag that holds
     * 123.
     */
    static boolean inComputerMetaData(String domain, long collection) throws Exception {
        Path xml = domainFile(domain, "blm-computer-meta.xml");
        return Files.exists(xml) && Files.readString(xml).contains("<COLLECTION_ID>" + collection + "<");
    }

    @Test
    void anAddedDomainGetsTheMetaDataOfDynamicGroupCollections() throws Exception {
        deploymentData();
        // The collection on group 6003 with category 2 reaches the new BRANCH domain, while the
        // category-1 collection on 6001 does not.
        long dynamic = deployTo(6003, 2);
        long fixed = deployTo(6001, 1);
        TestData.addComputer("DESK-03", "BRANCH");
        assertFalse(listed("BRANCH", dynamic));

        event("domains-added", new JSONObject().put("domains", List.of("BRANCH")));

        assertTrue(listed("BRANCH", dynamic));
        assertFalse(listed("BRANCH", fixed));
        assertTrue(inComputerMetaData("BRANCH", dynamic));
        // BRANCH's computer meta-data version starts at 1 in its own meta-data.json.
        assertEquals(1, new JSONObject(Files.readString(domainFile("BRANCH", "meta-data.json"))).getJSONObject("BLMComputerMetaData").getInt("version"));
    }

    @Test
    void aModifiedGroupMovesItsCollectionToItsMembersDomains() throws Exception {
        deploymentData();
        long collection = deployTo(6001, 1);
        long targetVersion = ((Number) HostDB.value("SELECT TARGET_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?", collection)).longValue();
        long master = BLMLifecycleTest.masterMetaDataVersion();
        assertTrue(inComputerMetaData("SALES", collection));

        // Leaving only computer 5003 in group 6001 moves the group from SALES to HR. The response
        // lists HR as added and SALES as removed.
        JSONObject changed = new JSONObject(event("customgroup-modified", new JSONObject().put("groupId", 6001).put("members", List.of(5003))).body());
        assertEquals(List.of("HR"), changed.getJSONArray("newlyAddedDomains").toList());
        assertEquals(List.of("SALES"), changed.getJSONArray("removedDomains").toList());

        assertTrue(listed("HR", collection));
        assertTrue(inComputerMetaData("HR", collection));
        assertFalse(listed("SALES", collection));
        assertFalse(inComputerMetaData("SALES", collection));
        // The collection's target version and the master meta-data version each rise by exactly
        // one.
        assertEquals(targetVersion + 1, ((Number) HostDB.value("SELECT TARGET_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?", collection)).longValue());
        assertEquals(master + 1, BLMLifecycleTest.masterMetaDataVersion());
    }

    @Test
    void deletedComputersGetTheirRecoveryKeysStampedAsRemoved() throws Exception {
        // Both computers get drives through the agent post, so only the deleted one's keys should
        // change.
        long gone = TestData.addComputer("PC-GONE", "CORP");
        long kept = TestData.addComputer("PC-KEPT", "CORP");
        TestData.enableAddOn();
        BitLockerAgentPostTest.postDrives(gone);
        BitLockerAgentPostTest.postDrives(kept);
        String keyOf = "SELECT r.RECOVERY_KEY_ID FROM BLMRecoveryKeyDetail r JOIN BitLockerDriveToProtectorType k ON k.BLD2KPT_ID = r.BLD2KPT_ID "
                + "JOIN BitLockerDrive d ON d.BLD_ID = k.BLD_ID WHERE d.RESOURCE_ID = ?";
        long goneKey = (Long) HostDB.value(keyOf, gone);
        long keptKey = (Long) HostDB.value(keyOf, kept);
        // The audit key of the deleted computer must receive the same stamp as its current key.
        long goneAudit = addAuditKey(gone, "000000", false, 1000);
        long started = System.currentTimeMillis();

        event("computers-deleted", new JSONObject().put("resourceIds", List.of(gone)));

        assertNull(HostDB.value("SELECT 1 FROM ManagedComputer WHERE RESOURCE_ID = ?", gone));
        // The stamp is at least the time read before the event. The current key's CREATED_TIME is
        // overwritten with the same value, and the kept computer's key stays unstamped.
        long stamped = (Long) HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", goneKey);
        assertTrue(stamped >= started);
        assertEquals(stamped, HostDB.value("SELECT CREATED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", goneKey));
        assertEquals(stamped, HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetailAudit WHERE RECOVERY_KEY_AUDIT_ID = ?", goneAudit));
        assertNull(HostDB.value("SELECT RESOURCE_REMOVED_TIME FROM BLMRecoveryKeyDetail WHERE RECOVERY_KEY_ID = ?", keptKey));
    }
}
