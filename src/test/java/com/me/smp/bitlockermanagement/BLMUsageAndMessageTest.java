/*
 * Checks, against a test host started once for the class and wiped before each test, three things:
 * how report-view loads are counted by a delayed task into UESParams, what the host's usage
 * tracker reports about BitLocker data, and when two add-on UI messages are shown to which users.
 * Tests that count view loads first run flushDelayedTasks, so loads left over from other tests do
 * not add to their totals. Messages are fetched per login, and a null user makes the request
 * without naming one.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BLMLifecycleTest.param;
import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.HostDB;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Usage tracking (report-view loads, the tracker's properties) and the UI messages the add-on decides on. */
class BLMUsageAndMessageTest {
    /**
     * The view name is also the PARAM_NAME of the UESParams row where the delayed task stores the
     * load count, which is why flushDelayedTasks deletes rows by this value.
     */
    static final String VIEW = "EncryptionPrerequisitesIncompatibilityReportView";

    @BeforeAll
    static void startHost() throws Exception {
        // The host is started once and shared by every test in the class, so each test must undo
        // its own data through resetData.
        HostTestSupport.start();
    }

    @BeforeEach
    void cleanData() throws Exception {
        // Wipes the data before each test, so rows inserted by one test, such as the UESParams
        // status rows, cannot change what another test's message or tracker sees.
        HostTestSupport.resetData();
    }

    /**
     * Returns the host's decision for one message as JSON: "shown", plus "title" and "content"
     * when it is shown.
     */
    static JSONObject message(String name, String user) throws Exception {
        return json(call("GET", "/host/messages/" + name, null, user));
    }

    /** Runs what earlier view loads left waiting, then forgets what they counted. */
    static void flushDelayedTasks() throws Exception {
        // Runs the pending tasks first, so counts from earlier loads are written now; deleting the
        // row before this call would let the flush create it again.
        call("POST", "/host/tasks-delayed", null);
        HostDB.update("DELETE FROM UESParams WHERE PARAM_NAME = ?", VIEW);
    }

    @Test
    void reportViewLoadsAreCountedByTheDelayedTask() throws Exception {
        String view = VIEW;
        flushDelayedTasks();
        BitLockerViewsTest.view(view);
        BitLockerViewsTest.view(view + "?prerequisiteFailureStatus=2");
        // Loading the views writes nothing at once: the count only exists after the delayed task
        // runs.
        assertEquals(null, param("UESParams", view));
        // The task reports one run per waiting load: the plain load and the filtered load give 2,
        // so a filter parameter on the view does not start a separate count.
        assertEquals(2, json(call("POST", "/host/tasks-delayed", null)).getInt("ran"));
        // The count is stored as text, so the assertion compares against "2" and not against a
        // number.
        assertEquals("2", param("UESParams", view));
    }

    @Test
    void trackerPropertiesReflectTheData() throws Exception {
        BLMListenerTest.deploymentData();
        BLMListenerTest.deployTo(6003, 2);
        BLMListenerTest.addRecoveryKey(5001, ApiFactoryProvider.getCryptoAPI().encrypt(BLMScheduledTaskTest.KEY, 8), true, 1000);
        BLMListenerTest.addRecoveryKey(5002, BLMScheduledTaskTest.KEY, false, 1000);
        // Clears leftover view counts before the single load below, so the tracker reads only this
        // test's data.
        flushDelayedTasks();
        BitLockerViewsTest.view(VIEW);
        call("POST", "/host/tasks-delayed", null);
        // Turns retention off for this customer. The row inserted just below belongs to customer
        // 2, so the expected counts must not change because of it.
        assertEquals(200, call("POST", "/api/bitlocker/retainRecoveryKey", "{\"retainRecoveryKeyEnabled\":false,\"removeOldRecKey\":false}").statusCode());
        // Another customer's choice does not count for this one.
        HostDB.update("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (2, 'Other')");
        HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES ('RETAIN_RECOVERYKEY_ENABLED_2', 'false')");

        JSONObject tracked = json(call("GET", "/host/metrack", null));
        JSONObject policies = new JSONObject(tracked.getString("BLM_policy_info"));
        assertEquals(1, policies.getInt("DCAEP"));
        assertEquals(0, policies.getInt("DCADP"));
        assertEquals(0, policies.getInt("BRKRE"));
        assertEquals(1, policies.getInt("BRKRD"));
        assertEquals(1, new JSONObject(tracked.getString("BLM_machine_info")).getInt("PFRU"));
        JSONObject tables = new JSONObject(tracked.getString("Table_Data"));
        // Two recovery key rows were added above, one of them passed through encrypt with mode 8
        // and one as plain text, so the table count is 2.
        assertEquals(2, tables.getInt("BLMRecoveryKeyDetail"));
        assertEquals(1, tables.getInt("BNERK"));
        assertFalse(tables.getBoolean("BLMSE"));
    }

    @Test
    void recoveryKeyMessageShowsToAllComputerUsersUntilRetentionIsChosen() throws Exception {
        // The user holds recovery key admin and read rights but not All_Managed_Computer, and the
        // message below stays hidden for them.
        TestData.addUser(40, "scoped", "pw", new String[]{"DataEncryption_Read", "DataEncryptionRecoveryKey_Admin"});
        JSONObject shown = message("BLM_RECOVERY_KEY_MESSAGE", null);
        assertTrue(shown.getBoolean("shown"));
        assertEquals("Recovery key retention", shown.getString("title"));
        // Shown for the caller with no user named but hidden for "scoped", so the role decides,
        // not the recovery key rights.
        assertFalse(message("BLM_RECOVERY_KEY_MESSAGE", "scoped").getBoolean("shown"));

        // Once retention is chosen (true here), the message is hidden even for the caller that saw
        // it before.
        assertEquals(200, call("POST", "/api/bitlocker/retainRecoveryKey", "{\"retainRecoveryKeyEnabled\":true,\"removeOldRecKey\":false}").statusCode());
        assertFalse(message("BLM_RECOVERY_KEY_MESSAGE", null).getBoolean("shown"));
    }

    @Test
    void componentFailureMessageShowsOnlyOnStatus412AndToReaders() throws Exception {
        String name = "BITLOCKER_ADDON_COMPONENT_INSTALLATION_FAILED";
        // This user has All_Managed_Computer but no DataEncryption_Read, so they must not see the
        // message even when the status calls for it.
        TestData.addUser(41, "noread", "pw", new String[]{"All_Managed_Computer"});
        // No meagent_prov_status_1 row exists yet, so nothing is shown.
        assertFalse(message(name, null).getBoolean("shown"));
        HostDB.update("INSERT INTO UESParams (PARAM_NAME, PARAM_VALUE) VALUES ('meagent_prov_status_1', '500')");
        // A status other than 412, here 500, still shows nothing.
        assertFalse(message(name, null).getBoolean("shown"));

        HostDB.update("UPDATE UESParams SET PARAM_VALUE = '412' WHERE PARAM_NAME = 'meagent_prov_status_1'");
        JSONObject shown = message(name, null);
        assertTrue(shown.getBoolean("shown"));
        assertEquals("BitLocker component installation failed", shown.getString("title"));
        assertTrue(shown.getString("content").startsWith("The BitLocker component could not be installed"));
        // The status is 412, yet the message is hidden from a user without read rights.
        assertFalse(message(name, "noread").getBoolean("shown"));
    }
}
