/*
 * Checks the report views served under /views/ against three computers that ViewData builds before
 * each test. Each response is read as rows of cells keyed by table and column name. The helpers
 * turn a response into plain values: view fails on any status other than 200, raw lists one column
 * from top to bottom, cell finds a row by Resource.NAME, and text reads what a cell displays. Each
 * test renders a view, compares the displayed text with the seeded values, and then repeats the
 * request with filter or sort parameters to see which computers remain.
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
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The report views through /views/..., on computers whose BitLocker data the agent reported. */
class BitLockerViewsTest {
    /**
     * Resource ids of pc-a, pc-b and pc-c, set anew in each setup run.
     */
    long a;
    long b;
    long c;

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    /** As the agent posted: pc-a: BitLocker available, TPM, prerequisites passed, C: encrypted and D: encrypting;
     *  pc-b: unavailable VM, prerequisites failed (OS, GPO, TPM not ready, legacy BIOS), C: decrypted; pc-c: component
     *  not enabled, nothing posted, never contacted. */
    @BeforeEach
    void computers() throws Exception {
        HostTestSupport.resetData();
        TestData.enableAddOn();
        a = ViewData.computer("pc-a", "DOM", "1");
        b = ViewData.computer("pc-b", "DOM", "1");
        // pc-c is in workgroup WG and is created with "0" where the others get "1".
        c = ViewData.computer("pc-c", "WG", "0");
        // Clearing the contact time directly makes pc-c a computer that never contacted the
        // server.
        HostDB.update("UPDATE AgentContact SET LAST_CONTACT_TIME = NULL WHERE RESOURCE_ID = ?", c);
        ViewData.details(a, true, 1, 1, false, 1, 2, 1);
        ViewData.details(b, false, 2, 2, true, 2, 1, 2);
        ViewData.tpm(a, true, true, false);
        // C: is 256,000,000,000 bytes and D: is 500,000,000,000 bytes; D:'s volume id is long
        // enough to be trimmed in the drive report.
        ViewData.drives(a, ViewData.drive("C:", 1, 100, 256000000000L, 1, 6, "{0C2B-4D1F}"),
                ViewData.drive("D:", 2, 40, 500000000000L, 0, 7, "{9F3E-77AA-1234-5678-ABCD-EF01-2345}"));
        ViewData.drives(b, ViewData.drive("C:", 0, 0, 128000000000L, 0, 0, "{5555}"));
    }

    static JSONObject view(String pathAndQuery) throws Exception {
        return view(pathAndQuery, null);
    }

    /**
     * A null user calls as the default caller. Any status other than 200 fails here with the body
     * as the message, so tests never parse an error response.
     */
    static JSONObject view(String pathAndQuery, String user) throws Exception {
        HttpResponse<String> response = call("GET", "/views/" + pathAndQuery, null, user);
        assertEquals(200, response.statusCode(), response.body());
        return json(response);
    }

    /** The column's raw values, row by row (as text). */
    static List<String> raw(JSONObject view, String column) {
        List<String> values = new ArrayList<>();
        for (Object row : view.getJSONArray("rows")) {
            // String.valueOf turns a missing raw value into the text "null" instead of failing.
            values.add(String.valueOf(((JSONObject) row).getJSONObject(column).opt("raw")));
        }
        return values;
    }

    /** The cell of the row whose Resource.NAME is the name. */
    static JSONObject cell(JSONObject view, String name, String column) {
        for (Object row : view.getJSONArray("rows")) {
            if (name.equals(((JSONObject) row).getJSONObject("Resource.NAME").opt("raw"))) {
                return ((JSONObject) row).getJSONObject(column);
            }
        }
        // The message includes the whole view, which shows the rows that did come back.
        throw new AssertionError("No row " + name + " in " + view);
    }

    static String text(JSONObject cell) {
        // PREFIX_TEXT is used when it is present and not empty; otherwise VALUE is used, and
        // optString gives "" if VALUE is absent.
        return cell.optString("PREFIX_TEXT", "").isEmpty() ? cell.optString("VALUE") : cell.getString("PREFIX_TEXT");
    }

    @Test
    void tpmReportRendersTheTpmOfComputersWithBitLockerAndFiltersOnItsFlags() throws Exception {
        JSONObject report = view("TPMReportView");
        // Only pc-a has a TPM row, so it is the report's only computer.
        assertEquals(List.of("pc-a"), raw(report, "Resource.NAME"));
        assertEquals("Yes", text(cell(report, "pc-a", "BLMTPMDetail.IS_ENABLED")));
        assertEquals("No", text(cell(report, "pc-a", "BLMTPMDetail.IS_OWNED")));
        assertEquals("Infineon ( IFX )", text(cell(report, "pc-a", "BLMTPMDetail.MANUFACTURER_ID_TXT")));
        assertEquals("Available", text(cell(report, "pc-a", "BLMTPMDetail.IS_AVAILABLE")));
        // The two flag filters combine, and pc-a's enabled, unowned TPM matches both.
        assertEquals(List.of("pc-a"), raw(view("TPMReportView?tpmOwned=false&tpmEnabled=true"), "Resource.NAME"));
        assertEquals(List.of(), raw(view("TPMReportView?tpmActivated=false"), "Resource.NAME"));
    }

    @Test
    void driveReportListsEachDriveWithItsStatusCellsAndFiltersByStatusIds() throws Exception {
        JSONObject report = view("BitLockerReportView");
        // Both rows are pc-a's drives, since pc-b's C: is left out.
        assertEquals(List.of("C:", "D:"), raw(report, "BitLockerDrive.DRIVE_LETTER"), "pc-b's BitLocker is unavailable");
        JSONObject c = report.getJSONArray("rows").getJSONObject(0);
        assertEquals("Fully encrypted", text(c.getJSONObject("BitLockerStatus.ENCRYPTION_STATUS")));
        assertEquals("Enabled", text(c.getJSONObject("BitLockerStatus.PROTECTION_STATUS")));
        assertEquals("smp-status--success", c.getJSONObject("BitLockerStatus.PROTECTION_STATUS").getString("PREFIX_TEXT_CSS"));
        assertEquals("XTS_AES_128", text(c.getJSONObject("BitLockerStatus.ENCRYPTION_METHOD")));
        // The size is shown in binary gigabytes: 256,000,000,000 / 1,073,741,824 = 238.418...,
        // rounded to 238.42.
        assertEquals("238.42 GB", text(c.getJSONObject("BitLockerStatus.DRIVE_SIZE")));
        assertEquals("2.0", text(c.getJSONObject("BitLockerStatus.VERSION")));
        // The braces around the stored volume id are dropped for display.
        assertEquals("0C2B-4D1F", text(c.getJSONObject("BitLockerStatus.PERSISTENT_VOLUME_ID")));
        JSONObject longId = report.getJSONArray("rows").getJSONObject(1).getJSONObject("BitLockerStatus.PERSISTENT_VOLUME_ID");
        // The long D: id is cut after its fifth group, and TRIMMED_VALUE ends with an ellipsis.
        assertEquals("9F3E-77AA-1234-5678-ABCD-...", longId.getString("TRIMMED_VALUE"));
        assertEquals("/images/bitlocker/windows.png", c.getJSONObject("Computer.OS_NAME").getString("ICON"));

        assertEquals(List.of("D:"), raw(view("BitLockerReportView?encryptionStatus=2"), "BitLockerDrive.DRIVE_LETTER"));
        assertEquals(List.of("C:"), raw(view("BitLockerReportView?protectionStatus=1&encryptionMethod=6&lockStatus=0"), "BitLockerDrive.DRIVE_LETTER"));
        // A descending sort on computer name reverses the two rows, both of which belong to pc-a.
        assertEquals(List.of("D:", "C:"), raw(view("BitLockerReportView?_SB=Resource.NAME&_SO=D"), "BitLockerDrive.DRIVE_LETTER"));
        // A filter value that is out of range or is not a number is ignored, so both rows stay.
        assertEquals(2, view("BitLockerReportView?encryptionStatus=9").getJSONArray("rows").length(), "an id out of range adds no filter");
        assertEquals(2, view("BitLockerReportView?encryptionStatus=x").getJSONArray("rows").length(), "nor does a value that is no number");
    }

    @Test
    void availabilityReportShowsAvailabilityAndDeviceTypeAndTakesTheLiteFilterValues() throws Exception {
        JSONObject report = view("BitLockerAvailabilityReportView");
        assertEquals(List.of("pc-b", "pc-a"), raw(report, "Resource.NAME"), "pc-c's BitLocker component is not enabled");
        assertEquals("Unavailable", text(cell(report, "pc-b", "BLMResourceDetail.IS_AVAILABLE")));
        // pc-b has no TPM row, and the report shows it as Unavailable.
        assertEquals("Unavailable", text(cell(report, "pc-b", "BLMTPMDetail.IS_AVAILABLE")), "no TPM row counts as unavailable");
        assertEquals("Virtual machine", text(cell(report, "pc-b", "BLMResourceDetail.DEVICE_TYPE")));
        assertEquals("Physical machine", text(cell(report, "pc-a", "BLMResourceDetail.DEVICE_TYPE")));

        // Every value that the filter endpoint offers for the two availability filters is tried.
        // Each value except "0" must leave exactly one computer; "0" is not checked.
        for (String filter : new String[]{"blmAvailable", "tpmAvailable"}) {
            JSONArray values = json(call("GET", "/filters/" + filter, null)).getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                String value = String.valueOf(values.getJSONObject(i).get("value"));
                List<String> names = raw(view("BitLockerAvailabilityReportView?" + filter + "=" + value), "Resource.NAME");
                if (!value.equals("0")) {
                    assertEquals(1, names.size(), filter + "=" + value + " narrows the report: " + names);
                }
            }
        }
        // blmAvailable also accepts the word false.
        assertEquals(List.of("pc-b"), raw(view("BitLockerAvailabilityReportView?blmAvailable=false"), "Resource.NAME"));
        assertEquals(List.of("pc-a"), raw(view("BitLockerAvailabilityReportView?tpmAvailable=1"), "Resource.NAME"));
    }

    @Test
    void managedSystemReportRendersEachComputersSummaryAndFiltersAsTheDashboardLinks() throws Exception {
        JSONObject report = view("BitLockerManagedSystemReportView");
        // All three computers appear, including pc-c, which posted nothing.
        assertEquals(List.of("pc-c", "pc-b", "pc-a"), raw(report, "Resource.NAME"));
        // pc-a is rated by its least encrypted drive: C: is fully encrypted but D: is still
        // encrypting, so the rating is Partially encrypted.
        assertEquals("Partially encrypted", text(cell(report, "pc-a", "ENC_MIN_STATUS")));
        assertEquals("Fully decrypted", text(cell(report, "pc-b", "ENC_MIN_STATUS")));
        assertEquals("Unknown", text(cell(report, "pc-c", "ENC_MIN_STATUS")));
        // The total adds up pc-a's drives: 756,000,000,000 / 1,073,741,824 = 704.078..., shown as
        // 704.08 GB.
        assertEquals("704.08 GB", text(cell(report, "pc-a", "TOTAL_DISK_SIZE")));
        assertEquals("Physical machine", text(cell(report, "pc-a", "DRIVE_TYPE")));
        assertEquals("Enabled", text(cell(report, "pc-a", "BLM_STATUS")));
        assertEquals("Yet to enable", text(cell(report, "pc-c", "BLM_STATUS")));
        assertEquals("Unknown", text(cell(report, "pc-c", "BLMResourceDetail.IS_AVAILABLE")));
        assertEquals("Failed", text(cell(report, "pc-b", "BLMResourceDetailsExtension.PREREQUISITE_STATUS")));
        assertEquals("Available", text(cell(report, "pc-b", "BLMResourceDetailsExtension.TPM_STATUS")));
        // The policy cell carries a PAYLOAD object; no policy is applied in this setup, so
        // isPolicyEmpty is true.
        assertEquals(true, cell(report, "pc-a", "BLM_POLICY_NAME").getJSONObject("PAYLOAD").getBoolean("isPolicyEmpty"));

        // Each pair is a query and the names expected, in order and joined by commas. An empty
        // expectation means no rows, because String.join gives "" for an empty list.
        String[][] filters = {{"tpmAvailable=0", "pc-c"}, {"tpmAvailable=1", "pc-b,pc-a"}, {"prerequisiteStatus=0", "pc-c"}, {"encStatus=FullyDecrypted", "pc-b"},
            {"encStatus=PartiallyEncrypted", "pc-a"}, {"encStatus=Unknown", "pc-c"}, {"prerequisiteStatus=1", "pc-a"},
            {"bitlockerAvailable=0", "pc-a"}, {"bitlockerAvailable=1", "pc-b"}, {"bitlockerAvailable=2", "pc-c"},
            {"managedComputers=withPolicy", ""}, {"managedComputers=withOutPolicy", "pc-c,pc-b,pc-a"},
            {"_SB=ENC_MIN_STATUS&_SO=A", "pc-b,pc-a,pc-c"}, {"_SB=TOTAL_DISK_SIZE&_SO=A", "pc-b,pc-a,pc-c"},
            {"encStatus=Unknown&_SB=TOTAL_DISK_SIZE", "pc-c"}};
        for (String[] filter : filters) {
            assertEquals(filter[1], String.join(",", raw(view("BitLockerManagedSystemReportView?" + filter[0]), "Resource.NAME")), filter[0]);
        }
        // Only the first name, pc-c, is checked for the ascending sort on BLM_STATUS.
        assertEquals("pc-c", raw(view("BitLockerManagedSystemReportView?_SB=BLM_STATUS&_SO=A"), "Resource.NAME").get(0));
    }

    @Test
    void prerequisiteReportsListTheFailedComputersByCategory() throws Exception {
        JSONObject report = view("EncryptionPrerequisitesIncompatibilityReportView");
        assertEquals(List.of("pc-b"), raw(report, "Resource.NAME"));
        assertEquals("Not ready", text(cell(report, "pc-b", "BLMResourceDetailsExtension.TPM_STATUS")));
        assertEquals("No", text(cell(report, "pc-b", "BLMResourceDetailsExtension.GPO_SUPPORT")));
        // Failure status 2 matches no computer, while 0 and 3 both keep pc-b.
        assertEquals(List.of(), raw(view("EncryptionPrerequisitesIncompatibilityReportView?prerequisiteFailureStatus=2"), "Resource.NAME"));
        assertEquals(List.of("pc-b"), raw(view("EncryptionPrerequisitesIncompatibilityReportView?prerequisiteFailureStatus=0"), "Resource.NAME"));
        assertEquals(List.of("pc-b"), raw(view("EncryptionPrerequisitesIncompatibilityReportView?prerequisiteFailureStatus=3"), "Resource.NAME"));

        JSONObject bios = view("BIOSModeIncompatibilityReportView");
        assertEquals(List.of("pc-b"), raw(bios, "Resource.NAME"));
        // pc-b's BIOS type only has to show some non-empty text.
        assertFalse(text(cell(bios, "pc-b", "BLMResourceDetailsExtension.BIOS_TYPE")).isEmpty());
    }

    @Test
    void customerReportCountsTheCustomersComputersByState() throws Exception {
        JSONObject row = view("CustomerBitLockerReportView").getJSONArray("rows").getJSONObject(0);
        // The customer row counts all three computers as managed, one as available and one as
        // partially encrypted. None is fully encrypted, because pc-a's D: is still encrypting.
        assertEquals("3", row.getJSONObject("MANAGED_COMPUTER").getString("VALUE"));
        assertEquals("1", row.getJSONObject("BLM_AVAILABLE_COMP").getString("VALUE"));
        assertEquals("1", row.getJSONObject("PARTIALLY_ENC_COMP").getString("VALUE"));
        assertEquals("0", row.getJSONObject("FULLY_ENC_COMP").getString("VALUE"));
    }

    @Test
    void exportingAReportLogsItsEvent() throws Exception {
        // Each view is paired with the event id that its export is expected to log.
        String[][] exports = {{"BitLockerReportView", "16300"}, {"TPMReportView", "16301"}, {"BitLockerManagedSystemReportView", "16304"},
            {"BitLockerAvailabilityReportView", "16305"}, {"CustomerBitLockerReportView", "16306"},
            {"EncryptionPrerequisitesIncompatibilityReportView", "16307"}, {"BIOSModeIncompatibilityReportView", "16308"}};
        for (String[] export : exports) {
            view(export[0] + "?isExport=true");
            // Each export adds exactly one event, logged under admin.
            assertEquals(1, sql("SELECT * FROM EventLog WHERE EVENT_ID = ? AND LOGIN_NAME = 'admin'", Integer.valueOf(export[1])).size(), export[0]);
        }
        // Rendering a view without isExport must not add a second 16301 event.
        view("TPMReportView");
        assertEquals(1, sql("SELECT * FROM EventLog WHERE EVENT_ID = 16301").size(), "only an export is logged");
    }
}
