/*
 * Deploys published BitLocker policies to custom groups through the API's collection endpoints,
 * and checks what the host's configuration framework leaves behind. It checks the collection
 * tables, the files under the customer's client-data directory, the agent requests, the event log
 * entries and the host pages that ask the add-on about a group. Before each test the data is
 * reset, the groups and computers from deployment-data.sql are loaded, and two policies, Laptops
 * and Desktops, are created in the state that deploy accepts. deploy creates a deployment with
 * POST, PUT on a group's collection changes it, and remove trashes it, so a test builds its state
 * by calling them in order.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BitLockerPolicyApiTest.API;
import static com.me.smp.bitlockermanagement.BitLockerPolicyApiTest.create;
import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static com.me.smp.bitlockermanagement.HostTestSupport.sql;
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
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Deploying published policies to custom groups through the host's configuration framework, and the host pages that ask the add-on about a group. */
class BitLockerDeploymentApiTest {
    /**
     * Resource ids of the custom groups in the loaded data: SALES and HR take category 1, DESKTOPS
     * takes category 2, and HIDDEN is listed as not targetComputable and counts no computers.
     */
    static final long SALES = 6001, HR = 6002, DESKTOPS = 6003, HIDDEN = 6004;
    long laptops;
    long desktops;

    /**
     * The body the collection endpoints read. cgCategory must match the group's own category (5 is
     * refused for SALES), and actionType 2 makes the deploy queue apply requests for the agents
     * while 1 queues none.
     */
    static String deployment(long policyID, long groupID, String name, int category, int actionType) {
        return new JSONObject().put("policyID", policyID).put("resourceID", groupID).put("name", name).put("cgCategory", category)
                .put("platformID", 1).put("actionType", actionType).put("resourceList", new JSONArray()).toString();
    }

    /**
     * A null user makes the request without naming one; the shown deployment then records "admin"
     * as modifiedBy.
     */
    static HttpResponse<String> deploy(long policyID, long groupID, String name, int category, int actionType, String user) throws Exception {
        return call("POST", API + "/policy/collections", deployment(policyID, groupID, name, category, actionType), user);
    }

    /**
     * Removal names the group and policy in a PUT body. A mapping that does not exist gives 500,
     * and group id 0 gives 400.
     */
    static HttpResponse<String> remove(long groupID, long policyID) throws Exception {
        return call("PUT", API + "/policy/collection/trash", new JSONObject().put("groupID", groupID).put("policyID", policyID).toString());
    }

    /**
     * Directory where deployments write their per-collection and per-domain files for the test
     * customer.
     */
    static Path clientData() {
        return Path.of(System.getProperty("server.home"), "client-data", String.valueOf(TestData.CUSTOMER));
    }

    static long count(String query, Object... params) {
        // Widens whatever numeric type the column returns, so both COUNT(*) and id columns compare
        // as long. HostDB.value returns null when no row matches, and the cast then fails instead
        // of yielding 0.
        return ((Number) HostDB.value(query, params)).longValue();
    }

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void data() throws Exception {
        HostTestSupport.resetData();
        try (InputStream in = getClass().getResourceAsStream("/deployment-data.sql")) {
            // The (?m) flag lets ^ and $ match on each line, so every "--" comment line is removed
            // before the script is split on semicolons. The text after the last semicolon is
            // usually blank and is skipped.
            for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    HostDB.update(statement);
                }
            }
        }
        // Created with status 2, which deploy accepts. A policy created with 0 is refused as
        // unpublished.
        laptops = create("Laptops", 2, null);
        desktops = create("Desktops", 2, null);
    }

    @Test
    void deployingToAGroupSavesTheCollectionWritesItsFilesAndAsksTheAgentsToApplyNow() throws Exception {
        HttpResponse<String> deployed = deploy(laptops, SALES, "Sales laptops", 1, 2, null);
        assertEquals(200, deployed.statusCode(), deployed.body());
        long collection = json(deployed).getJSONObject("collection").getLong("collectionID");
        assertEquals(laptops, count("SELECT p.POLICY_ID FROM CfgDataToCollection c JOIN CFGDataToPolicy p ON p.CONFIG_DATA_ID = c.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ?", collection));
        assertEquals(SALES, count("SELECT g.GROUP_RESOURCE_ID FROM FilterToCollection f JOIN FilterToCustomGroupRel g ON g.FILTER_ID = f.FILTER_ID WHERE f.COLLECTION_ID = ?", collection));
        assertEquals(1, count("SELECT COUNT(*) FROM CollectionRetry r JOIN DCUsersCollectionMapping u ON u.COLLECTION_ID = r.COLLECTION_ID WHERE r.COLLECTION_ID = ?", collection));
        // The collection's metadata row records the configuration type that the framework gave
        // this deployment.
        assertEquals(1020, count("SELECT CONFIG_ID FROM CollectionMetaData WHERE COLLECTION_ID = ?", collection));

        JSONObject policyFile = new JSONObject(Files.readString(clientData().resolve("collections/" + collection + "/bitlocker-config.json")));
        assertEquals(laptops, policyFile.getJSONArray("policy").getJSONObject(0).getLong("policyID"));
        assertTrue(Files.readString(clientData().resolve("collections/" + collection + "/bitlocker-config.xml")).contains("<GROUP_RESOURCE_ID>6001<"));
        // Only the domain of the target group's computers gets a meta file that names the
        // collection, and the HR domain gets none.
        assertTrue(Files.readString(clientData().resolve("domains/SALES/blm-computer-meta.xml")).contains("<COLLECTION_ID>" + collection + "<"));
        assertFalse(Files.exists(clientData().resolve("domains/HR/blm-computer-meta.xml")));
        // actionType 2 queued one apply request for each computer in SALES, 5001 and 5002.
        assertEquals(List.of(5001L, 5002L), HostDB.column("SELECT RESOURCE_ID FROM AgentRequest WHERE TASK_NAME = 'BLMApplyPolicyTask' AND REQUEST_CODE = 801 ORDER BY 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16200"));
    }

    @Test
    void redeployingPutsTheNewPolicyInTheGroupsCollection() throws Exception {
        long collection = json(deploy(laptops, SALES, "Sales laptops", 1, 1, null)).getJSONObject("collection").getLong("collectionID");
        // With actionType 1, no agent request is queued.
        assertEquals(0, count("SELECT COUNT(*) FROM AgentRequest"));
        String change = deployment(desktops, SALES, "Sales laptops", 1, 1);
        // The path names HR, which has no deployment, while the body names SALES. The change is
        // refused with 400 and leaves SALES untouched.
        assertEquals(400, call("PUT", API + "/policy/collections/" + HR, change, null).statusCode());
        HttpResponse<String> changed = call("PUT", API + "/policy/collections/" + SALES, change, null);
        // A change keeps the group's collection id but replaces its policy, raises
        // COLLECTION_VERSION to 2 and rewrites the policy file.
        assertEquals(collection, json(changed).getJSONObject("collection").getLong("collectionID"), changed.body());
        assertEquals(List.of(desktops), HostDB.column("SELECT p.POLICY_ID FROM CfgDataToCollection c JOIN CFGDataToPolicy p ON p.CONFIG_DATA_ID = c.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ?", collection));
        assertEquals(2, count("SELECT COLLECTION_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?", collection));
        assertTrue(Files.readString(clientData().resolve("collections/" + collection + "/bitlocker-config.json")).contains("\"policyID\":" + desktops));
        assertEquals(1, count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16202"));
    }

    @Test
    void aGroupsDeploymentIsShown() throws Exception {
        deploy(desktops, DESKTOPS, "All desktops", 2, 1, null);
        JSONObject shown = json(call("GET", API + "/policy/collections/" + DESKTOPS, null));
        assertEquals(desktops, shown.getLong("policyID"));
        assertEquals("Desktops", shown.getString("policyName"));
        assertEquals("All desktops", shown.getString("name"));
        assertEquals(2, shown.getInt("cgCategory"));
        assertEquals("admin", shown.getString("modifiedBy"));
        // SALES has no deployment in this test, so asking for it gives 400, not an empty result.
        assertEquals(400, call("GET", API + "/policy/collections/" + SALES, null).statusCode());
    }

    @Test
    void deploymentCountsTheGroupsComputersAndThoseThePolicyReached() throws Exception {
        deploy(laptops, SALES, "Sales laptops", 1, 1, null);
        deploy(desktops, DESKTOPS, "All desktops", 2, 1, null);
        // Marks one of SALES's two computers as having applied the policy: total 2, deployed 1.
        HostDB.update("INSERT INTO ResourcePolicy (RESOURCE_ID, POLICY_ID, STATUS_ID, APPLIED_TIME) VALUES (5001, ?, 1, 1)", laptops);
        JSONObject sales = json(call("GET", API + "/policy/collections/deploymentCount?groupID=" + SALES + "&cgCategory=1", null));
        assertEquals(2, sales.getInt("totalComputerCount"));
        assertEquals(1, sales.getInt("deployedComputerCount"));
        assertEquals(2, json(call("GET", API + "/policy/collections/deploymentCount?groupID=" + DESKTOPS + "&cgCategory=2", null)).getInt("totalComputerCount"));
        // The hidden group reports no computers even after deployments to the other groups.
        assertEquals(0, json(call("GET", API + "/policy/collections/deploymentCount?groupID=" + HIDDEN + "&cgCategory=2", null)).getInt("totalComputerCount"));
    }

    @Test
    void theGroupsAUserMayDeployToAreListed() throws Exception {
        JSONArray all = json(call("GET", API + "/customgroups?limit=10", null)).getJSONArray("customgroups");
        // Groups come sorted by name, which puts "Hidden rule" at index 2, the one flagged not
        // targetComputable.
        assertEquals(List.of("All desktops", "HR desktops", "Hidden rule", "Sales laptops"), all.toList().stream().map(g -> ((java.util.Map<?, ?>) g).get("name")).toList());
        assertEquals(false, all.getJSONObject(2).getBoolean("targetComputable"));
        // The search is case-insensitive: "hr" matches "HR desktops" only.
        assertEquals(1, json(call("GET", API + "/customgroups?searchStr=hr&startIndex=0&limit=5", null)).getJSONArray("customgroups").length());
        TestData.addUser(30, "scoped", "pw", new String[]{"DataEncryption_Admin", "DataEncryption_Read"}, SALES, DESKTOPS);
        // The user's scope holds SALES and DESKTOPS, yet only SALES is offered.
        JSONArray scoped = json(call("GET", API + "/customgroups", null, "scoped")).getJSONArray("customgroups");
        assertEquals(1, scoped.length());
        assertEquals(SALES, scoped.getJSONObject(0).getLong("resourceID"));
    }

    @Test
    void removingADeploymentDeletesTheCollectionAndItsFiles() throws Exception {
        long collection = json(deploy(laptops, SALES, "Sales laptops", 1, 1, null)).getJSONObject("collection").getLong("collectionID");
        // Removal answers with the id of the collection it deleted.
        assertEquals(collection, json(remove(SALES, laptops)).getLong("id"));
        // The sum is 0 only if each of the three tables is empty.
        assertEquals(0, count("SELECT COUNT(*) FROM Collection") + count("SELECT COUNT(*) FROM FilterToCustomGroupRel") + count("SELECT COUNT(*) FROM CFGDataToPolicy"));
        assertFalse(Files.exists(clientData().resolve("collections/" + collection)));
        assertFalse(Files.readString(clientData().resolve("domains/SALES/blm-computer-meta.xml")).contains("<COLLECTION_ID>"));
        assertEquals(1, count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16204"));
        // After removal the group has no mapping left, so a new deployment to it succeeds.
        assertEquals(200, deploy(desktops, SALES, "Sales laptops", 1, 1, null).statusCode());
    }

    @Test
    void hostGroupPagesAskTheAddOnAboutUsageComputersAndRemoval() throws Exception {
        deploy(laptops, SALES, "Sales laptops", 1, 1, null);
        // The add-on answers under the "BitLocker" key, with one usage for SALES and the view the
        // host should open.
        JSONObject usage = json(call("GET", "/host/customgroups/" + SALES + "/usage", null)).getJSONObject("BitLocker");
        assertEquals(1, usage.getInt("count"));
        assertEquals("BLMCGPolicySummaryView", usage.getString("viewName"));
        // DESKTOPS has no deployment here but still names a view of its own, distinct from
        // SALES's.
        assertEquals("BLMDynamicGroupDeployView", json(call("GET", "/host/customgroups/" + DESKTOPS + "/usage", null)).getJSONObject("BitLocker").getString("viewName"));
        assertEquals(2, json(call("GET", "/host/customgroups/" + DESKTOPS + "/computers?platform=1", null)).getJSONArray("computers").length());
        // The computer list is filtered by platform: platform 1 gives the group's two computers
        // and platform 2 gives none.
        assertEquals(0, json(call("GET", "/host/customgroups/" + DESKTOPS + "/computers?platform=2", null)).getJSONArray("computers").length());
        assertEquals(200, call("POST", "/host/customgroups/" + SALES + "/deployments/remove?policyType=BitLocker", null).statusCode());
        assertEquals(0, count("SELECT COUNT(*) FROM Collection"));
        // The deployment is gone after the first removal, so the second finds nothing and returns
        // 404.
        assertEquals(404, call("POST", "/host/customgroups/" + SALES + "/deployments/remove?policyType=BitLocker", null).statusCode());
    }

    @Test
    void usersWithoutAllComputersDeployOnlyToStaticGroupsInTheirScopeOfTheRightCategory() throws Exception {
        TestData.addUser(30, "scoped", "pw", new String[]{"DataEncryption_Admin", "DataEncryption_Read"}, SALES, DESKTOPS);
        // DESKTOPS is in the user's scope yet refused with this message, while HR, outside the
        // scope, is refused with 403.
        assertEquals("Selected CG is not in your scope", json(deploy(desktops, DESKTOPS, "All desktops", 2, 1, "scoped")).getString("error_description"));
        assertEquals(403, deploy(desktops, HR, "HR desktops", 1, 1, "scoped").statusCode());
        assertEquals("Selected CG category is different", json(deploy(laptops, SALES, "Sales laptops", 5, 1, "scoped")).getString("error_description"));
        // None of the three refused attempts left a collection behind.
        assertEquals(0, count("SELECT COUNT(*) FROM Collection"));
        assertEquals(200, deploy(laptops, SALES, "Sales laptops", 1, 1, "scoped").statusCode());
        // The two event ids together sum to 3 after three refusals and one success.
        assertEquals(3, count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16201") + count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16200"));
        // Deploying with no user named puts laptops on HR, so the scoped user's PUT and GET on HR
        // can be checked against a deployment that exists.
        deploy(laptops, HR, "HR desktops", 1, 1, null);
        assertEquals(403, call("PUT", API + "/policy/collections/" + HR, deployment(desktops, HR, "HR desktops", 1, 1), "scoped").statusCode());
        assertEquals(403, call("GET", API + "/policy/collections/" + HR, null, "scoped").statusCode());
        // Both collections still hold laptops, so the refused PUT on HR changed nothing.
        assertEquals(List.of(laptops, laptops), HostDB.column("SELECT POLICY_ID FROM CFGDataToPolicy"));
        assertEquals(200, call("PUT", API + "/policy/collections/" + SALES, deployment(desktops, SALES, "Sales laptops", 1, 1), "scoped").statusCode());
        // The scoped user's change to SALES left HR's deployment as it was.
        assertEquals(laptops, json(call("GET", API + "/policy/collections/" + HR, null)).getLong("policyID"));
    }

    @Test
    void aGroupWithADeploymentOrAnUnpublishedPolicyIsRefused() throws Exception {
        // Created with status 0, so deploy refuses it as not published.
        long draft = create("Draft", 0, null);
        assertEquals("policyId should be published", json(deploy(draft, SALES, "Sales laptops", 1, 1, null)).getString("error_description"));
        long collection = json(deploy(laptops, SALES, "Sales laptops", 1, 1, null)).getJSONObject("collection").getLong("collectionID");
        HttpResponse<String> again = deploy(desktops, SALES, "Sales laptops", 1, 1, null);
        assertEquals(400, again.statusCode());
        // A group can carry only one deployment: a second POST is refused and does not replace the
        // first.
        assertTrue(json(again).getString("error_description").startsWith("GroupID already mapped"));
        assertEquals(List.of(collection), HostDB.column("SELECT COLLECTION_ID FROM Collection").stream().map(id -> ((Number) id).longValue()).toList());
        assertEquals(List.of(laptops), HostDB.column("SELECT POLICY_ID FROM CFGDataToPolicy"));
    }

    @Test
    void removingAMappingThatDoesNotExistFailsAndDeletesNothing() throws Exception {
        deploy(laptops, SALES, "Sales laptops", 1, 1, null);
        assertEquals(500, remove(HR, laptops).statusCode());
        assertEquals(400, remove(0, laptops).statusCode());
        assertEquals(1, count("SELECT COUNT(*) FROM Collection"));
        // Two events with id 16205 are expected after the two failed removals.
        assertEquals(2, count("SELECT COUNT(*) FROM EventLog WHERE EVENT_ID = 16205"));
    }

    @Test
    void trashingADeployedPolicyDeletesItsCollectionAndEditingItRaisesTheCollectionVersion() throws Exception {
        long collection = json(deploy(laptops, SALES, "Sales laptops", 1, 1, null)).getJSONObject("collection").getLong("collectionID");
        JSONObject edit = BitLockerPolicyApiTest.bean("Laptops", 2, 2).put("policyID", laptops);
        // Editing a deployed policy raises the collection's version to 2, as a redeploy does.
        assertEquals(200, BitLockerPolicyApiTest.update(laptops, edit, null).statusCode());
        assertEquals(2, count("SELECT COLLECTION_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?", collection));
        // Trashing the policy deletes its collection, files and group filter, while the Policy row
        // stays, marked IS_DELETED.
        assertEquals(200, BitLockerPolicyApiTest.ids("/policy/trash", laptops).statusCode());
        assertEquals(0, count("SELECT COUNT(*) FROM Collection"));
        assertFalse(Files.exists(clientData().resolve("collections/" + collection)));
        assertNull(HostDB.value("SELECT 1 FROM FilterToCustomGroupRel WHERE GROUP_RESOURCE_ID = ?", SALES));
        assertEquals(true, HostDB.value("SELECT IS_DELETED FROM Policy WHERE POLICY_ID = ?", laptops));
    }
}
