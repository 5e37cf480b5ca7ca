/*
 * Drives the add-on's lifecycle by posting host events over HTTP and then reading back the
 * database rows, files and flags they leave. Each test starts from the data reset in cleanData and
 * sets up rows directly with HostDB or through the policy API. It then fires service-start,
 * computers-modified or addon and checks the outcome with SQL. The static helpers event, param,
 * policy and masterMetaDataVersion are also called from the listener and scheduled-task tests, so
 * changing them affects those classes too.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static com.me.smp.bitlockermanagement.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The add-on's lifecycle: its application handler, and the start-up migrations its service runs. */
class BLMLifecycleTest {
    /**
     * The host starts once for the whole class; tests are kept apart only by the reset in
     * cleanData, not by a fresh host.
     */
    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @BeforeEach
    void cleanData() throws Exception {
        HostTestSupport.resetData();
    }

    /**
     * Any status other than 200 fails the calling test at once, with the response body as the
     * message, so later assertions never run against a failed event.
     */
    static HttpResponse<String> event(String name, JSONObject body) throws Exception {
        HttpResponse<String> response = call("POST", "/host/events/" + name, body.toString());
        assertEquals(200, response.statusCode(), response.body());
        return response;
    }

    /**
     * Returns null when no row matches, which is how tests show that a migration removed its flag;
     * if the name appears more than once, only the first row is read. Rows are keyed by lowercase
     * column names, hence param_value.
     */
    static String param(String table, String name) {
        List<Map<String, Object>> rows = sql("SELECT PARAM_VALUE FROM " + table + " WHERE PARAM_NAME = ?", name);
        return rows.isEmpty() ? null : (String) rows.get(0).get("param_value");
    }

    /**
     * Starts from BitLockerPolicyApiTest's template and then sets withTPMkptID to 8 and
     * withoutTPMkptID to 1, giving the start-up migration known values to rewrite.
     */
    static long policy(String name, boolean withoutTpm) throws Exception {
        JSONObject bean = new JSONObject(BitLockerPolicyApiTest.policy(name, 0));
        bean.getJSONObject("blmpolicy").put("machineWithoutTPMEnabled", withoutTpm).put("withTPMkptID", 8).put("withoutTPMkptID", 1);
        // The id is taken from the policyID key of the create response.
        return json(call("POST", "/api/bitlocker/blmpolicies", bean.toString())).getLong("policyID");
    }

    /**
     * Reads customer 1's master meta-data version from disk; a missing file gives 0, and so does a
     * file without a version key, through optLong.
     */
    static long masterMetaDataVersion() throws Exception {
        Path file = Path.of(System.getProperty("server.home"), "client-data", "1", "master-meta-data.json");
        return Files.exists(file) ? new JSONObject(Files.readString(file)).optLong("version") : 0;
    }

    @Test
    void startUpMigrationsRunWhenFlaggedAndClearTheirFlags() throws Exception {
        // The two policies differ only in machineWithoutTPMEnabled, so the assertions below show
        // how that flag steers the migration.
        long withoutTpm = policy("Without TPM", true);
        long withTpmOnly = policy("TPM only", false);
        // The TPM column gets search values '0' and '1', while the other column gets '1'.
        // Afterwards only the TPM column's values read 'true' and 'false', so the rewrite is
        // limited to BLMTPMDetail columns.
        long tpmColumn = (Long) HostDB.value("INSERT INTO CRColumns (TABLE_NAME) VALUES ('BLMTPMDetail') RETURNING COLUMN_ID");
        long otherColumn = (Long) HostDB.value("INSERT INTO CRColumns (TABLE_NAME) VALUES ('Resource') RETURNING COLUMN_ID");
        HostDB.update("INSERT INTO CriteriaColumnDetails (COLUMN_ID, SEARCH_VALUE) VALUES (?, '0'), (?, '1'), (?, '1')", tpmColumn, tpmColumn, otherColumn);
        HostDB.update("INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (50, 83)");
        TestData.addUser(50, "operator", "pw", new String[]{"DataEncryption_Read"});
        HostDB.update("INSERT INTO UsersRoleMapping (LOGIN_ID, UM_ROLE_ID) VALUES (50, 50)");
        // Names ending in FIX get 'true' and the other two get 'yes'; all three rows must be gone
        // after a successful start.
        for (String flag : new String[]{"BLM_TPM_AND_PIN_INCL", "BLM_TPM_REPORT_FILTER", "BLM_RECKEY_ROLE_MSP_FIX"}) {
            HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES (?, ?)", flag, flag.endsWith("FIX") ? "true" : "yes");
        }
        // With this SyMParameter row present, service-start creates the one-off decrypt schedule
        // checked below.
        HostDB.update("INSERT INTO SyMParameter (PARAM_NAME, PARAM_VALUE) VALUES ('BLM_ENC_REC_KEY', 'true')");

        event("service-start", new JSONObject());

        // Worked values: the policy with machineWithoutTPMEnabled goes from 8 and 1 to 4 and 2,
        // while the TPM-only policy goes to 4 and keeps 1. The row's values are compared in select
        // order, so the column order must match the expected list.
        assertEquals(List.of(4L, 2L), List.copyOf(sql("SELECT KPT_WITH_TPM, KPT_WITHOUT_TPM FROM BitLockerMgmtPolicy WHERE POLICY_ID = ?", withoutTpm).get(0).values()));
        assertEquals(List.of(4L, 1L), List.copyOf(sql("SELECT KPT_WITH_TPM, KPT_WITHOUT_TPM FROM BitLockerMgmtPolicy WHERE POLICY_ID = ?", withTpmOnly).get(0).values()));
        // Sorting descending puts 'true' before 'false', so the expected order does not depend on
        // insertion order.
        assertEquals(List.of("true", "false"), HostDB.column("SELECT SEARCH_VALUE FROM CriteriaColumnDetails WHERE COLUMN_ID = ? ORDER BY SEARCH_VALUE DESC", tpmColumn));
        assertEquals("1", HostDB.value("SELECT SEARCH_VALUE FROM CriteriaColumnDetails WHERE COLUMN_ID = ?", otherColumn));
        // The role holding the data-encryption module gets the recovery-key module, and its user the login roles.
        assertEquals(List.of(83L, 98L), HostDB.column("SELECT UM_MODULE_ID FROM UMRoleModuleRelation WHERE UM_ROLE_ID = 50 ORDER BY 1"));
        assertEquals(Set.of("DataEncryptionRecoveryKey_Admin", "DataEncryption_Admin", "DataEncryption_Read", "DataEncryption_Write"),
                Set.copyOf(HostDB.column("SELECT ROLE_NAME FROM AaaLoginRole WHERE LOGIN_ID = 50")));
        // An empty UESParams shows that each flagged migration cleared its flag after it
        // succeeded.
        assertEquals(List.of(), HostDB.column("SELECT PARAM_NAME FROM UESParams"));
        Map<String, Object> decrypt = sql("SELECT CLASS_NAME, SCH_TYPE, IS_ENABLED, NEXT_RUN_TIME FROM Schedule WHERE SCHEDULE_NAME = 'BitLockerDecryptAllEncKeyTask'").get(0);
        assertEquals("com.me.smp.bitlockermanagement.core.schedule.BitLockerDecryptAllEncKeyTask", decrypt.get("class_name"));
        assertEquals("Once", decrypt.get("sch_type"));
        // The gap to the next run is turned into days and rounded, so small timing differences
        // between the event and this check do not matter; the task must be due about 90 days
        // ahead.
        assertEquals(90, Math.round(((Long) decrypt.get("next_run_time") - System.currentTimeMillis()) / 86_400_000.0));

        // A second start must not add a second decrypt schedule.
        event("service-start", new JSONObject());
        assertEquals(1L, HostDB.value("SELECT COUNT(*) FROM Schedule WHERE SCHEDULE_NAME = 'BitLockerDecryptAllEncKeyTask'"));
    }

    @Test
    void policyReplicationFixBumpsPublishedPoliciesAndRegeneratesTheirCollections() throws Exception {
        // Deploying to group 6001 gives one published policy; the draft made below is never
        // deployed and serves as the control.
        BLMListenerTest.deploymentData();
        long collection = BLMListenerTest.deployTo(6001, 1);
        // The published policy's id is found through the config data attached to the deployed
        // collection.
        long published = ((Number) HostDB.value("SELECT POLICY_ID FROM CFGDataToPolicy p JOIN CfgDataToCollection c ON c.CONFIG_DATA_ID = p.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ?", collection)).longValue();
        long draft = policy("Draft", false);
        String times = "SELECT MODIFIED_TIME FROM Policy WHERE POLICY_ID IN (?, ?) ORDER BY POLICY_ID";
        List<Long> before = HostDB.column(times, published, draft);
        String version = "SELECT COLLECTION_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?";
        long collectionVersion = ((Number) HostDB.value(version, collection)).longValue();
        Path policyFile = Path.of(System.getProperty("server.home"), "client-data", "1", "bitlocker-policy", published + ".json");
        // Deleting the published policy's file lets the assertion below prove that the fix wrote
        // it again.
        Files.delete(policyFile);
        HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES ('BLM_POLICY_REPLICATION_FIX', 'yes')");

        event("service-start", new JSONObject());

        // Only the published policy's MODIFIED_TIME rises, by exactly 1000, and the draft's stays
        // the same; the collection version goes up by one.
        assertEquals(List.of(before.get(0) + 1000, before.get(1)), HostDB.column(times, published, draft));
        assertEquals(collectionVersion + 1, ((Number) HostDB.value(version, collection)).longValue());
        // The rewritten file must carry the published policy's id under policy_id.
        assertEquals(published, new JSONObject(Files.readString(policyFile)).getLong("policy_id"));
        assertNull(param("UESParams", "BLM_POLICY_REPLICATION_FIX"));
    }

    @Test
    void freeEditionCleanupRunsOnlyWithTheLicenceFlagsSet() throws Exception {
        BLMListenerTest.deploymentData();
        long sales = BLMListenerTest.deployTo(6001, 1);
        long free = TestData.addCustomGroup("Free edition computers", 11, 5003);
        long freeCollection = BLMListenerTest.deployTo(free, 11);
        // The event names a computer in the sales group and the one in the free-edition group
        // together.
        JSONObject modified = new JSONObject().put("resourceIds", List.of(5001, 5003));
        String collections = "SELECT COLLECTION_ID FROM Collection ORDER BY 1";
        // The event runs first before any flag is set here and then with only the first flag set,
        // and both collections survive. Only with both flags true is the sales collection removed,
        // while the free-edition one stays. The finally block puts both flags back to false,
        // because the instance from getInstance would otherwise carry them into later tests.
        try {
            event("computers-modified", modified);
            SecurityAddOnFlags.getInstance().setFlags("BitLocker", true, false);
            event("computers-modified", modified);
            assertEquals(List.of(sales, freeCollection), HostDB.column(collections));

            SecurityAddOnFlags.getInstance().setFlags("BitLocker", true, true);
            event("computers-modified", modified);
            assertEquals(List.of(freeCollection), HostDB.column(collections));
        } finally {
            SecurityAddOnFlags.getInstance().setFlags("BitLocker", false, false);
        }
    }

    @Test
    void aMigrationThatFailsKeepsItsFlag() throws Exception {
        // Removing module 98's UVHValues row makes the role fix fail. The assertions confirm this:
        // its flag stays 'true' and role 50 still holds only module 83.
        HostDB.update("INSERT INTO UMRoleModuleRelation (UM_ROLE_ID, UM_MODULE_ID) VALUES (50, 83)");
        HostDB.update("DELETE FROM UVHValues WHERE PATTERN = 'UMModule:UM_MODULE_ID:98'");
        HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES ('BLM_RECKEY_ROLE_MSP_FIX', 'true'), ('BLM_TPM_AND_PIN_INCL', 'no')");

        event("service-start", new JSONObject());

        // The TPM flag set to 'no' is also left in place, unlike the 'yes' value in the first
        // test.
        assertEquals("true", param("UESParams", "BLM_RECKEY_ROLE_MSP_FIX"));
        assertEquals("no", param("UESParams", "BLM_TPM_AND_PIN_INCL"));
        assertEquals(List.of(83L), HostDB.column("SELECT UM_MODULE_ID FROM UMRoleModuleRelation WHERE UM_ROLE_ID = 50"));
    }

    @Test
    void switchingTheAddOnForACustomerStoresItsStateAndRefreshesMetaData() throws Exception {
        long before = masterMetaDataVersion();
        // Status 1 stores 'true' under BLM_ADDON_ENABLED for customer 1 and returns result true.
        assertTrue(json(event("addon", new JSONObject().put("status", 1).put("customerId", 1))).getBoolean("result"));
        assertEquals("true", HostDB.value("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'BLM_ADDON_ENABLED'"));
        assertTrue(CustomerInfoUtil.isBLMEnabled());
        // Each switch raises the master meta-data version by exactly one, so two switches give
        // before + 2.
        assertEquals(before + 1, masterMetaDataVersion());

        event("addon", new JSONObject().put("status", 0).put("customerId", 1));
        assertEquals("false", HostDB.value("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'BLM_ADDON_ENABLED'"));
        assertFalse(CustomerInfoUtil.isBLMEnabled());
        assertEquals(before + 2, masterMetaDataVersion());
    }

    @Test
    void withoutACustomerTheHandlerFallsBackToTheDefaultOneAndANegativeCustomerChangesNothing() throws Exception {
        // With no customerId the handler writes customer 1's row, and status 2 is stored as 'true'
        // just like 1.
        assertTrue(json(event("addon", new JSONObject().put("status", 2))).getBoolean("result"));
        assertEquals("true", HostDB.value("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'BLM_ADDON_ENABLED'"));

        HostDB.update("DELETE FROM CustomerParams");
        long before = masterMetaDataVersion();
        // -1 is what an MSP server falls back to without a customer: skipped, and still a success.
        assertTrue(json(event("addon", new JSONObject().put("status", 0).put("customerId", -1))).getBoolean("result"));
        // No CustomerParams row is written and the version is unchanged, yet isBLMEnabled still
        // answers true after the rows were deleted.
        assertEquals(0L, HostDB.value("SELECT COUNT(*) FROM CustomerParams"));
        assertEquals(before, masterMetaDataVersion());
        assertTrue(CustomerInfoUtil.isBLMEnabled());
    }

    @Test
    void switchingTheSetupSuspendsAndResumesTheDailyWorkflows() throws Exception {
        // The query has no ORDER BY; the assertions work because they expect both rows in the same
        // state.
        String states = "SELECT IS_ENABLED FROM Schedule WHERE WORKFLOW_NAME IN ('BLMTrashCleanupDailyTasks', 'BLMRecKeyCleanupDailyTasks')";
        // setup true with status 0 disables both daily workflows, and status 1 enables them again.
        event("addon", new JSONObject().put("status", 0).put("setup", true));
        assertEquals(List.of(false, false), HostDB.column(states));
        event("addon", new JSONObject().put("status", 1).put("setup", true));
        assertEquals(List.of(true, true), HostDB.column(states));
    }
}
