package com.me.smp.bitlockermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.util.HostDB;
import org.json.JSONArray;
import org.json.JSONObject;

/** Computers whose BitLocker state the agent posts to the servlet, for the view tests (the add-on must be enabled). */
final class ViewData {
    private ViewData() {
    }

    /** A managed computer whose BitLocker agent component has the status ("1": enabled). */
    static long computer(String name, String domain, String componentStatus) {
        long id = TestData.addComputer(name, domain);
        // INSERT ... SELECT: with no AddOns row named BitLocker no status row is written and no
        // error is raised.
        HostDB.update("INSERT INTO UESAgentStatusToResource (RESOURCE_ID, ADD_ON_ID, STATUS, AGENT_VERSION) "
                + "SELECT ?, ADD_ON_ID, ?, '1.0' FROM AddOns WHERE ADD_ON_NAME = 'BitLocker'", id, componentStatus);
        return id;
    }

    static void post(int actionToCall, long id, JSONObject body) throws Exception {
        // Adds resource_id, as a string, to the caller's object itself; a status other than 200
        // fails the test before the queue result is used.
        assertEquals(200, TestData.postAgentData(actionToCall, id, body.put("resource_id", String.valueOf(id)).toString()).statusCode());
    }

    /** The agent's BitLocker details: availability, machine type (1 physical, 2 VM) and prerequisite checks. */
    static void details(long id, boolean available, int machineType, int os, boolean gpo, int tpm, int bios, int overall) throws Exception {
        post(12, id, new JSONObject().put("blm_details", new JSONObject().put("is_available", available).put("machine_type", machineType)
                .put("is_os_support", os).put("is_blm_affecting_gpo_available", gpo).put("tpm_ownership", tpm).put("bios_mode", bios)
                .put("overall_prerequisites", overall)));
    }

    /** An Infineon TPM. */
    static void tpm(long id, boolean enabled, boolean activated, boolean owned) throws Exception {
        // Only enabled, activated and owned vary; availability, readiness and the manufacturer
        // fields are fixed.
        post(1, id, new JSONObject().put("tpm", new JSONObject().put("is_available", true).put("is_enabled", enabled).put("is_activated", activated)
                .put("is_owned", owned).put("is_ready", true).put("spec_version", "2.0").put("manufacturer_id", 1229346816L)
                .put("manufacturer_id_txt", "IFX").put("manufacturer_version", "7.2").put("manufacturer_version_info", "")
                .put("physical_presence_version_info", "1.3")));
    }

    /** The computer's drives, each from drive(...). */
    static void drives(long id, JSONObject... drives) throws Exception {
        // No drives posts an empty array.
        post(2, id, new JSONObject().put("bitlocker", new JSONArray(drives)));
    }

    /** A drive of a physical machine (version 2, unlocked); C: is the OS drive. */
    static JSONObject drive(String letter, int conversion, int percentage, long size, int protection, int method, String volumeId) {
        // The volume id fills both device_id and persistent_volume_id, and the letter fills dip;
        // only "C:" exactly gets volume type 0, so "c:" or "C" counts as a data drive.
        return new JSONObject().put("device_id", volumeId).put("drive_letter", letter).put("dip", letter).put("volume_type", "C:".equals(letter) ? 0 : 1)
                .put("conversion_status", conversion).put("encryption_percentage", percentage).put("encryption_method", method)
                .put("drive_size_in_bytes", size).put("protection_status", protection).put("drive_type", 1).put("version", 2)
                .put("persistent_volume_id", volumeId).put("lock_status", 0).put("available_key_protectors", new JSONArray())
                .put("is_autounlock_enabled", false);
    }

    /** The agent's report that the policies are applied on the computer. */
    static void applied(long id, long... policyIds) throws Exception {
        // The ids go out as strings: applied(id, 5, 6) posts ["5","6"]; no ids posts an empty
        // array.
        post(7, id, new JSONObject().put("policy_id", new JSONArray(java.util.Arrays.stream(policyIds).mapToObj(String::valueOf).toArray()))
                .put("remarks", "applied"));
    }
}
