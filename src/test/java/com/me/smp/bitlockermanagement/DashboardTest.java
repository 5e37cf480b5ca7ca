/*
 * Checks the dashboard's summary cards and graphs by reading the /dashboard/card and
 * /dashboard/graph responses for the five computers the setup creates. computer and drive build
 * the agent posts that let a computer be counted, and the setup applies one policy, created over
 * REST, to PC1 through a further agent post. cards, graph, entries and counts turn the JSON into
 * sorted maps, so whole results can be compared with Map.of. A scoped technician and an emptied
 * data set show how the counts follow the user's computers and what an empty dashboard returns.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dashboard's cards and graphs through the host's dashboard page, on computers whose data
 * comes from agent posts and a policy made over the REST API. PC1: TPM, prerequisites met, fully
 * encrypted C: with a BitLocker policy applied. PC2: no TPM, prerequisites failed, encrypted C: and
 * decrypted D: (partially encrypted). PC3: TPM ready, prerequisites met, fully encrypted C: with
 * TPM and PIN, no policy. PC4 and PC5: managed, nothing posted yet.
 */
class DashboardTest {
    /**
     * Prefix of the managed systems view link; most card and graph links are this prefix plus a
     * filter query.
     */
    private static final String VIEW = "#/uems/bitlocker/insights/managed-systems/view?";
    /**
     * Counter that numbers device ids across every call to drive. It is static and never reset, so
     * ids keep rising from test to test and stay distinct within a run.
     */
    private static int volumes;
    private long pc1;
    private long pc2;
    private long pc3;

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void computers() throws Exception {
        HostTestSupport.resetData();
        TestData.enableAddOn();
        // PC1: tpmStatus 1, prerequisites 1, and a C: at 100% with method 6 and protectors 1 and
        // 3.
        pc1 = computer("PC1", 1, 1, drive("C:", 0, 1, 100, 6, 1, 3));
        // PC2's second drive, D:, has volume type 1, conversion 0, method 0 and no protectors,
        // which leaves the computer partially encrypted.
        pc2 = computer("PC2", 3, 2, drive("C:", 0, 1, 100, 7, 1), drive("D:", 1, 0, 0, 0));
        // PC3's C: has protector 4 only and counts as TPM and PIN.
        pc3 = computer("PC3", 2, 1, drive("C:", 0, 1, 100, 6, 4));
        // PC4 and PC5 get no add-on row and no posts, so they fall under the graphs' unknown
        // entries.
        TestData.addComputer("PC4", "CORP");
        TestData.addComputer("PC5", "CORP");
        HttpResponse<String> policy = call("POST", "/api/bitlocker/blmpolicies", BitLockerPolicyApiTest.policy("Laptops", 1));
        assertEquals(200, policy.statusCode(), policy.body());
        // Only PC1 reports the policy as applied, so the policy graph shows 1 with and 4 without.
        TestData.postAgentData(7, pc1, new JSONObject().put("resource_id", String.valueOf(pc1))
                .put("policy_id", new JSONArray().put(String.valueOf(json(policy).getLong("policyID")))).put("remarks", "applied").toString());
    }

    /** A managed computer with the BitLocker agent component, its prerequisite post and its drive post. */
    private static long computer(String name, int tpmStatus, int prerequisites, JSONObject... drives) throws Exception {
        long id = TestData.addComputer(name, "CORP");
        // Marks the computer as having the BitLocker add-on; the add-on id is looked up in AddOns
        // by name, not fixed.
        HostDB.update("INSERT INTO UESAgentStatusToResource (RESOURCE_ID, ADD_ON_ID, STATUS) "
                + "SELECT ?, ADD_ON_ID, '1' FROM AddOns WHERE ADD_ON_NAME = 'BitLocker'", id);
        TestData.postAgentData(12, id, new JSONObject().put("resource_id", String.valueOf(id)).put("blm_details", new JSONObject()
                .put("is_available", true).put("is_os_support", 1).put("tpm_ownership", tpmStatus).put("overall_prerequisites", prerequisites)).toString());
        TestData.postAgentData(2, id, new JSONObject().put("resource_id", String.valueOf(id)).put("bitlocker", new JSONArray(drives)).toString());
        return id;
    }

    private static JSONObject drive(String letter, int volumeType, int conversionStatus, int percentage, int method, int... protectors) {
        // Each drive gets a new device id, so the first drive built in a run is volume-1. dip
        // repeats the letter, and auto-unlock is always off.
        return new JSONObject().put("device_id", "volume-" + (++volumes)).put("drive_letter", letter).put("dip", letter)
                .put("volume_type", volumeType).put("conversion_status", conversionStatus).put("encryption_percentage", percentage)
                .put("encryption_method", method).put("available_key_protectors", new JSONArray(protectors)).put("is_autounlock_enabled", false);
    }

    private static JSONArray cards(String user) throws Exception {
        HttpResponse<String> response = call("GET", "/dashboard/card/encryption_summary", null, user);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONArray(response.body());
    }

    private static JSONObject graph(String name, String user) throws Exception {
        HttpResponse<String> response = call("GET", "/dashboard/graph/" + name, null, user);
        assertEquals(200, response.statusCode(), response.body());
        return json(response);
    }

    /** name -> value of each graph entry; with links, name -> value + " " + link. */
    private static Map<String, String> entries(JSONObject graph, boolean withLinks) {
        Map<String, String> values = new TreeMap<>();
        for (Object item : graph.getJSONArray("entries")) {
            JSONObject entry = (JSONObject) item;
            // Without links the value alone becomes the text, e.g. "2"; with links, a missing
            // actionLink shows as "-". The TreeMap sorts by name, although Map equality ignores
            // order.
            values.put(entry.getString("name"), entry.getLong("value") + (withLinks ? " " + entry.optString("actionLink", "-") : ""));
        }
        return values;
    }

    private static Map<String, Long> counts(JSONArray cards) {
        Map<String, Long> counts = new TreeMap<>();
        for (Object card : cards) {
            // If a card name repeats, only its last count is kept.
            counts.put(((JSONObject) card).getString("name"), ((JSONObject) card).getLong("count"));
        }
        return counts;
    }

    @Test
    void encryptionSummaryCardsCountThePostedComputers() throws Exception {
        JSONArray cards = cards(null);
        // PC2 fails its prerequisites, and PC3 meets them without a policy, so it is available for
        // encryption. PC1 and PC3 are fully encrypted and PC2 is partially encrypted.
        assertEquals(Map.of("PrerequisiteFailed", 1L, "AvailableForEncryption", 1L, "PartiallyEncrypted", 1L, "FullyEncrypted", 2L), counts(cards));
        // The cards come in a fixed order: prerequisite failed first, available second, fully
        // encrypted fourth.
        JSONObject available = cards.getJSONObject(1);
        assertEquals("AvailableForEncryption", available.getString("name"));
        assertEquals(VIEW + "prerequisiteStatus=1&managedComputers=withOutPolicy", available.getString("primaryLink"));
        assertEquals("Available for encryption", available.getString("primaryText"));
        assertTrue(available.getBoolean("action"));
        assertEquals(VIEW + "prerequisiteStatus=2", cards.getJSONObject(0).getString("primaryLink"));
        assertEquals(VIEW + "encStatus=FullyEncrypted", cards.getJSONObject(3).getString("primaryLink"));
    }

    @Test
    void policyGraphSplitsComputersByAppliedPolicyOnAHalfDonut() throws Exception {
        JSONObject graph = graph("computer_with_without_policy", null);
        assertEquals(Map.of("computer_with_policy", "1 " + VIEW + "managedComputers=withPolicy",
                "computer_without_policy", "4 " + VIEW + "managedComputers=withOutPolicy"), entries(graph, true));
        JSONObject chart = graph.getJSONObject("chart");
        JSONObject pie = chart.getJSONObject("chart").getJSONObject("plot").getJSONObject("plotoptions").getJSONObject("pie");
        // Start and end angles of -1.57 and 1.57 give the half donut named by the test.
        assertEquals(-1.57, pie.getDouble("startAngle"));
        assertEquals(1.57, pie.getDouble("endAngle"));
        JSONArray rows = chart.getJSONObject("seriesdata").getJSONArray("chartdata").getJSONObject(0).getJSONArray("data");
        // Each chart row holds the name, the count, a colour and the link.
        assertEquals("[\"Computers with policy\",1,\"#60bd68\",\"" + VIEW + "managedComputers=withPolicy\"]", rows.get(0).toString());
    }

    @Test
    void tpmGraphCountsReadyMissingAndUnknownTpm() throws Exception {
        // PC1 and PC3 count as having a TPM, PC2 as having none, and PC4 and PC5 as unknown.
        assertEquals(Map.of("computer_with_TPM", "2 " + VIEW + "tpmAvailable=1", "computer_without_tpm", "1 " + VIEW + "tpmAvailable=2",
                "unknown", "2 " + VIEW + "tpmAvailable=0"), entries(graph("computer_with_without_tpm", null), true));
    }

    @Test
    void authenticationMethodGraphCountsOperatingSystemDrivesByProtector() throws Exception {
        // PC1 and PC2 carry protector 1 on C: and count as TPM, while PC3 carries 4 and counts as
        // TPM and PIN. PC2's D: adds nothing here.
        assertEquals(Map.of("TPM", "2", "TPM and PIN", "1"), entries(graph("authentication_method", null), false));
    }

    @Test
    void encryptionMethodGraphCountsDrivesByMethodAsBars() throws Exception {
        JSONObject graph = graph("encryption_method", null);
        // Method 6 is on PC1's and PC3's C:, method 7 on PC2's C:, and PC2's D: with method 0
        // counts as None. The links open the drive report filtered by method id.
        assertEquals(Map.of("XTS_AES_128", "2 #/uems/bitlocker/reports/bitlocker?encryptionMethod=6",
                "XTS_AES_256", "1 #/uems/bitlocker/reports/bitlocker?encryptionMethod=7",
                "None", "1 #/uems/bitlocker/reports/bitlocker?encryptionMethod=0"), entries(graph, true));
        JSONObject chart = graph.getJSONObject("chart").getJSONObject("chart");
        assertEquals("bar", chart.getString("type"));
        // The bar chart keeps a pie options block but no start angle in it.
        assertFalse(chart.getJSONObject("plot").getJSONObject("plotoptions").getJSONObject("pie").has("startAngle"));
    }

    @Test
    void encryptionStatusGraphSortsComputersByTheirDrives() throws Exception {
        assertEquals(Map.of("Fully encrypted", "2 " + VIEW + "encStatus=FullyEncrypted", "Partially encrypted", "1 " + VIEW + "encStatus=PartiallyEncrypted",
                "Unknown", "2 " + VIEW + "encStatus=Unknown"), entries(graph("encryption_status", null), true));
    }

    @Test
    void aScopedTechnicianCountsOnlyHisComputers() throws Exception {
        TestData.addUser(50, "tech", "tech", new String[]{"DataEncryption_Read"}, pc2, pc3);
        JSONArray cards = cards("tech");
        // PC2 and PC3 fill each card once, but the available card's action is off for this user.
        assertEquals(Map.of("PrerequisiteFailed", 1L, "AvailableForEncryption", 1L, "PartiallyEncrypted", 1L, "FullyEncrypted", 1L), counts(cards));
        assertFalse(cards.getJSONObject(1).getBoolean("action"));
        // Entries with a count of zero are left out: PC1 and the unknown computers are outside his
        // scope, so only the without entry remains.
        assertEquals(Map.of("computer_without_policy", "2"), entries(graph("computer_with_without_policy", "tech"), false));
        assertEquals(Map.of("computer_with_TPM", "1", "computer_without_tpm", "1"), entries(graph("computer_with_without_tpm", "tech"), false));
        assertEquals(Map.of("TPM", "1", "TPM and PIN", "1"), entries(graph("authentication_method", "tech"), false));
        assertEquals(Map.of("XTS_AES_128", "1", "XTS_AES_256", "1", "None", "1"), entries(graph("encryption_method", "tech"), false));
        assertEquals(Map.of("Fully encrypted", "1", "Partially encrypted", "1"), entries(graph("encryption_status", "tech"), false));
    }

    @Test
    void anEmptyDashboardShowsZeroCardsAndNoDataCharts() throws Exception {
        // A second reset without enableAddOn leaves no computers, so every card counts 0.
        HostTestSupport.resetData();
        assertEquals(Map.of("PrerequisiteFailed", 0L, "AvailableForEncryption", 0L, "PartiallyEncrypted", 0L, "FullyEncrypted", 0L), counts(cards(null)));
        for (String name : new String[]{"computer_with_without_policy", "computer_with_without_tpm", "authentication_method", "encryption_method", "encryption_status"}) {
            JSONObject graph = graph(name, null);
            // Each graph returns no entries and shows the noDataHandler text instead.
            assertTrue(graph.getJSONArray("entries").isEmpty(), name);
            assertEquals("No data available", graph.getJSONObject("chart").getJSONObject("noDataHandler").getString("text"));
        }
    }

    @Test
    void theFailureOverviewChartHasATitleAndNoLegend() throws Exception {
        JSONObject chart = graph("prerequisite_categories", null).getJSONObject("chart");
        assertEquals("Failure overview", chart.getJSONObject("canvas").getJSONObject("title").getString("text"));
        // The legend flag is compared as the string "false", and the legend has no layout.
        assertEquals("false", chart.getJSONObject("legend").getString("enabled"));
        assertEquals("70%", chart.getJSONObject("chart").getJSONObject("plot").getJSONObject("plotoptions").getJSONObject("pie").getString("innerRadius"));
        assertNull(chart.getJSONObject("legend").opt("layout"));
    }
}
