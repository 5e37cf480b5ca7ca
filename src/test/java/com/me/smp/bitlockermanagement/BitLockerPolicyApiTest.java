package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BitLockerPolicyApiTest {
    static String policy(String name, int actionType) {
        return new JSONObject().put("blmpolicy", new JSONObject().put("policyName", name).put("policyType", "BitLocker")
                .put("description", name + " policy").put("platformID", 1).put("actionType", actionType).put("action", 1)
                .put("selectedDriveType", new int[]{1, 2}).put("encryptionLevel", 1)).toString();
    }

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    @Test
    void draftPolicyIsSavedAndReadBack() throws Exception {
        HttpResponse<String> created = call("POST", "/api/bitlocker/blmpolicies", policy("Laptops", 0));
        assertEquals(200, created.statusCode(), created.body());
        long policyID = json(created).getLong("policyID");

        JSONObject saved = json(call("GET", "/api/bitlocker/blmpolicies/" + policyID, null)).getJSONObject("blmpolicy");
        assertEquals("Laptops", saved.getString("policyName"));
        assertEquals(0, saved.getInt("actionType"));
        assertEquals(3, saved.getInt("driveTypeID"));
        assertEquals(404, call("GET", "/api/bitlocker/blmpolicies/" + (policyID + 1000), null).statusCode());
    }
}
