/*
 * Drives the BitLocker policy REST endpoints on a started host, with each test covering one step
 * of a policy's life from creation to deletion. The static helpers build the request bodies and
 * wrap the calls, and the views and deployment tests reuse bean and ids. Before every test the
 * data is reset and a "writer" user with the write and read roles is added, so policy ids, event
 * logs and files start empty. The assertions check the HTTP status, the policy read back, columns
 * of the Policy table, EventLog ids in insertion order, and the JSON files in the customer's
 * bitlocker-policy directory.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static com.me.smp.bitlockermanagement.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The policy jobs over the REST API: create, update, rename, read, list, publish, decline, trash, restore, delete. */
class BitLockerPolicyApiTest {
    static final String API = "/api/bitlocker";

    /**
     * Builds the inner policy bean. It always selects drive types 1 and 2, with action 1 and a
     * description derived from the name. actionType sets the lifecycle state: 0 is a draft, 1
     * waits for approval and 2 is published.
     */
    static JSONObject bean(String name, int actionType, int encryptionLevel) {
        return new JSONObject().put("policyName", name).put("policyType", "BitLocker").put("description", name + " policy").put("platformID", 1)
                .put("actionType", actionType).put("action", 1).put("selectedDriveType", new int[]{1, 2}).put("encryptionLevel", encryptionLevel)
                .put("summaryRequest", false);
    }

    /**
     * Wraps the bean under the "blmpolicy" key at encryption level 1, which is the request shape
     * used by both create and update.
     */
    static String policy(String name, int actionType) {
        return new JSONObject().put("blmpolicy", bean(name, actionType, 1)).toString();
    }

    /** Creates a policy as the user (the admin when null); its id. */
    static long create(String name, int actionType, String user) throws Exception {
        // A status other than 200 fails at this point, with the response body as the message. The
        // test that expects a 401 on create therefore calls POST directly instead.
        HttpResponse<String> created = call("POST", API + "/blmpolicies", policy(name, actionType), user);
        assertEquals(200, created.statusCode(), created.body());
        return json(created).getLong("policyID");
    }

    /**
     * The path id and the body's policyID are passed separately so a test can make them disagree.
     */
    static HttpResponse<String> update(long pathId, JSONObject bean, String user) throws Exception {
        return call("PUT", API + "/blmpolicies/" + pathId, new JSONObject().put("blmpolicy", bean).toString(), user);
    }

    /**
     * This is sent without a user argument. The role test below builds the same selectedIds body
     * by hand so it can pass the writer.
     */
    static HttpResponse<String> ids(String path, long... ids) throws Exception {
        return call("PUT", API + path, new JSONObject().put("selectedIds", new JSONObject().put("ids", ids)).toString());
    }

    static JSONObject read(long policyID) throws Exception {
        return json(call("GET", API + "/blmpolicies/" + policyID, null)).getJSONObject("blmpolicy");
    }

    /**
     * Published policies are written here as <policyID>.json, next to blm-policy-meta.json. The
     * location is rooted at the server.home system property and the test customer's id.
     */
    static Path policyDir() {
        return Path.of(System.getProperty("server.home"), "client-data", String.valueOf(TestData.CUSTOMER), "bitlocker-policy");
    }

    /**
     * Ordering by EVENT_LOG_ID lets the tests compare the exact sequence of audit events. Row keys
     * come back in lower case.
     */
    static List<Object> events() {
        return sql("SELECT EVENT_ID FROM EventLog ORDER BY EVENT_LOG_ID").stream().map(row -> row.get("event_id")).map(Object.class::cast).toList();
    }

    /**
     * The column name is put into the SQL text, so only constant names are passed here. The value
     * is read under its lower-case key.
     */
    static Object column(String column, long policyID) {
        return sql("SELECT " + column + " FROM Policy WHERE POLICY_ID = ?", policyID).get(0).get(column.toLowerCase());
    }

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void clean() throws Exception {
        // Resetting before each test is what makes the event lists and the file checks start from
        // nothing.
        HostTestSupport.resetData();
        TestData.addUser(20, "writer", "pw", new String[]{"DataEncryption_Write", "DataEncryption_Read", "All_Managed_Computer"});
    }

    @Test
    void draftPolicyIsSavedAndReadBack() throws Exception {
        long policyID = create("Laptops", 0, null);
        JSONObject saved = read(policyID);
        assertEquals("Laptops", saved.getString("policyName"));
        assertEquals(0, saved.getInt("actionType"));
        // The two selected drive types 1 and 2 are read back as a single driveTypeID of 3.
        assertEquals(3, saved.getInt("driveTypeID"));
        assertEquals(404, call("GET", API + "/blmpolicies/" + (policyID + 1000), null).statusCode());
        // A draft writes no policy file; only a published policy does.
        assertFalse(Files.exists(policyDir().resolve(policyID + ".json")));
    }

    @Test
    void publishedPolicyWritesItsFilesAndAnUpdateRewritesThem() throws Exception {
        long policyID = create("Laptops", 2, null);
        JSONObject file = new JSONObject(Files.readString(policyDir().resolve(policyID + ".json")));
        assertEquals(1, file.getInt("encryption_level"));
        // The meta file lists the published policies in its "Policy" array.
        assertEquals(policyID, new JSONObject(Files.readString(policyDir().resolve("blm-policy-meta.json"))).getJSONArray("Policy").getJSONObject(0).getLong("POLICY_ID"));

        JSONObject changed = bean("Laptops", 2, 2).put("policyID", policyID);
        assertEquals(200, update(policyID, changed, null).statusCode());
        assertEquals(2, new JSONObject(Files.readString(policyDir().resolve(policyID + ".json"))).getInt("encryption_level"));
        assertEquals(2, read(policyID).getInt("encryptionLevel"));
        // A full update of a published policy raises POLICY_VERSION from 1 to 2 and rewrites its
        // file.
        assertEquals(2L, column("POLICY_VERSION", policyID));
        assertEquals(List.of(16100, 16102), events());
    }

    @Test
    void renameChangesNameAndDescriptionOnly() throws Exception {
        long policyID = create("Laptops", 1, null);
        // summaryRequest true sends only the name and description. The action type stays 1 and the
        // version stays 1 after it.
        JSONObject rename = new JSONObject().put("policyID", policyID).put("policyName", "Office laptops").put("description", "renamed").put("summaryRequest", true);
        assertEquals(policyID, json(update(policyID, rename, null)).getLong("policyID"));
        JSONObject saved = read(policyID);
        assertEquals("Office laptops", saved.getString("policyName"));
        assertEquals("renamed", saved.getString("description"));
        assertEquals(1, saved.getInt("actionType"));
        assertEquals(1L, column("POLICY_VERSION", policyID));
        // put changes the same rename object, so it is reused here with another id.
        HttpResponse<String> unknown = update(policyID + 1000, rename.put("policyID", policyID + 1000), null);
        // An unknown id is reported through the error_code in the body.
        assertEquals("NO_CONTENT", json(unknown).getString("error_code"));
        // A Firewall policy that belongs to the same customer is still answered with 404, because
        // only BitLocker policies are found by this endpoint.
        HostDB.update("INSERT INTO Policy (POLICY_ID, POLICY_NAME, POLICY_TYPE, STATUS) VALUES (900, 'Firewall', 'Firewall', 0)");
        HostDB.update("INSERT INTO PolicyToCustomerRel (POLICY_ID, CUSTOMER_ID) VALUES (900, 1)");
        assertEquals(404, update(900, rename.put("policyID", 900), null).statusCode());
        assertEquals(List.of(16100, 16106), events());
    }

    @Test
    void deploymentPickerListsPublishedPoliciesBySearchAndPage() throws Exception {
        long laptops = create("Laptops", 2, null);
        long lab = create("Lab machines", 2, null);
        create("Laptop drafts", 0, null);
        create("Desktops", 2, null);
        // "la" matches Laptops and Lab machines. Laptop drafts is a draft and is not listed, and
        // Desktops does not contain "la". Lab machines comes first because the newest policy is
        // listed first.
        JSONObject found = json(call("GET", API + "/policy/allpolicies?searchStr=la&startIndex=0&limit=5", null));
        assertEquals(2, found.getJSONArray("allpolicy").length());
        assertEquals(lab, found.getJSONArray("allpolicy").getJSONObject(0).getLong("policyID"));
        assertTrue(found.getJSONArray("allpolicy").getJSONObject(1).getBoolean("status"));
        // The three published policies, newest first, are Desktops, Lab machines and Laptops. Page
        // startIndex 1 with limit 1 is therefore Lab machines.
        JSONObject second = json(call("GET", API + "/policy/allpolicies?startIndex=1&limit=1", null));
        assertEquals(lab, second.getJSONArray("allpolicy").getJSONObject(0).getLong("policyID"));
        assertEquals(3, json(call("GET", API + "/policy/allpolicies", null)).getJSONArray("allpolicy").length());
        assertEquals(laptops, found.getJSONArray("allpolicy").getJSONObject(1).getLong("policyID"));
    }

    @Test
    void publishAndDeclineAPolicyWaitingForApproval() throws Exception {
        // The writer's policies start at actionType 1, waiting for approval. Publishing moves one
        // to 2 and writes its file, and declining moves the other to 5.
        long first = create("Laptops", 1, "writer");
        long second = create("Desktops", 1, "writer");
        assertEquals(first, json(call("PUT", API + "/policy/publish/" + first, null)).getLong("id"));
        assertEquals(2, read(first).getInt("actionType"));
        assertTrue(Files.exists(policyDir().resolve(first + ".json")));
        assertEquals(second, json(call("PUT", API + "/policy/decline/" + second, null)).getLong("id"));
        assertEquals(5, read(second).getInt("actionType"));
        // Only a policy that is waiting can be declined. The published one here and the draft
        // below both get a 400.
        assertEquals(400, call("PUT", API + "/policy/decline/" + first, null).statusCode());
        assertEquals(List.of(16100, 16100, 16114, 16112), events());
        assertEquals(400, call("PUT", API + "/policy/decline/" + create("Draft", 0, null), null).statusCode());
    }

    @Test
    void trashRestoreAndDeleteTakeListsOfIds() throws Exception {
        long first = create("Laptops", 2, null);
        long second = create("Desktops", 2, null);
        long third = create("Servers", 0, null);
        // Trash answers with the same ids as a JSON array. A trashed published policy is also
        // removed from the meta file.
        assertEquals("[" + first + "," + second + "," + third + "]", ids("/policy/trash", first, second, third).body());
        assertEquals(true, column("IS_DELETED", second));
        assertFalse(Files.readString(policyDir().resolve("blm-policy-meta.json")).contains("Laptops"));

        assertEquals(200, ids("/policy/restore", first, third).statusCode());
        assertEquals(false, column("IS_DELETED", first));
        // The pair mixes a live policy with a trashed one, so both restore and delete refuse it.
        // Nothing is deleted, which the file that remains shows.
        assertEquals(400, ids("/policy/restore", first, second).statusCode());
        assertEquals(400, ids("/policy/delete", first, second).statusCode());
        assertTrue(Files.exists(policyDir().resolve(second + ".json")));

        // A permanent delete of a trashed policy removes its Policy and BitLockerMgmtPolicy rows
        // and its file. The files of other policies stay.
        assertEquals(200, ids("/policy/delete", second).statusCode());
        assertTrue(sql("SELECT 1 FROM Policy WHERE POLICY_ID = ?", second).isEmpty());
        assertTrue(sql("SELECT 1 FROM BitLockerMgmtPolicy WHERE POLICY_ID = ?", second).isEmpty());
        assertFalse(Files.exists(policyDir().resolve(second + ".json")));
        assertTrue(Files.exists(policyDir().resolve(first + ".json")));
        // The slice skips the three create events and holds the trash, restore, refusal and delete
        // events in order.
        assertEquals(List.of(16104, 16108, 16109, 16111, 16110), events().subList(3, 8));
    }

    @Test
    void onlyTheBitLockerAdminPublishesOrEditsAPublishedPolicy() throws Exception {
        // The writer cannot create a published policy, edit the admin's policies, publish, or
        // trash a published policy. It can move its own draft only to waiting for approval, and it
        // can trash that draft.
        assertEquals(401, call("POST", API + "/blmpolicies", policy("Mine", 2), "writer").statusCode());
        long published = create("Laptops", 2, null);
        long own = create("Mine", 0, "writer");
        assertEquals(401, update(published, bean("Laptops", 1, 2).put("policyID", published), "writer").statusCode());
        assertEquals(1, read(published).getInt("encryptionLevel"));
        assertEquals(403, call("PUT", API + "/policy/publish/" + own, null, "writer").statusCode());
        assertEquals(401, update(own, bean("Mine", 2, 2).put("policyID", own), "writer").statusCode());
        assertEquals(200, update(own, bean("Mine", 1, 2).put("policyID", own), "writer").statusCode());
        assertEquals(1, read(own).getInt("actionType"));
        long others = create("Admin draft", 0, null);
        assertEquals(401, update(others, bean("Admin draft", 1, 2).put("policyID", others), "writer").statusCode());
        String trash = new JSONObject().put("selectedIds", new JSONObject().put("ids", new long[]{published})).toString();
        assertEquals(403, call("PUT", API + "/policy/trash", trash, "writer").statusCode());
        assertEquals(false, column("IS_DELETED", published));
        assertEquals(200, call("PUT", API + "/policy/trash", trash.replace(String.valueOf(published), String.valueOf(own)), "writer").statusCode());
    }

    @Test
    void anUpdateWhosePathIdDiffersFromTheBodyIsRefused() throws Exception {
        long first = create("Laptops", 1, null);
        long second = create("Desktops", 1, null);
        // The path names the first policy while the body names the second. The request is refused
        // with CONFIG_INVALID_INPUT_DATA and neither policy is changed.
        HttpResponse<String> refused = update(first, bean("Renamed", 1, 2).put("policyID", second), null);
        assertEquals(400, refused.statusCode());
        assertEquals("CONFIG_INVALID_INPUT_DATA", json(refused).getString("error_code"));
        assertEquals("Desktops", read(second).getString("policyName"));
        assertEquals("Laptops", read(first).getString("policyName"));
    }
}
