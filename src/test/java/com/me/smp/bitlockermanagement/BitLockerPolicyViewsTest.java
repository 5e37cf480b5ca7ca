/*
 * Checks the BitLocker list views under /views/... against one scene rebuilt before every test,
 * using policies made over the REST API and rows inserted directly. The scene has pc-a and pc-b in
 * domain DOM and pc-c in WG, plus a static group with pc-a and pc-b and a dynamic group whose
 * members come from a domain criterion. An encryption policy is deployed to the static group and
 * applied on pc-a, and a decryption policy is deployed to the dynamic group and applied on pc-b.
 * The view, raw, text and cell helpers come from BitLockerViewsTest: raw reads a column's values,
 * text reads a rendered cell, and cell picks a computer's row. Tests change rows in place and then
 * read the views again.
 */
package com.me.smp.bitlockermanagement;

import static com.me.smp.bitlockermanagement.BitLockerViewsTest.cell;
import static com.me.smp.bitlockermanagement.BitLockerViewsTest.raw;
import static com.me.smp.bitlockermanagement.BitLockerViewsTest.text;
import static com.me.smp.bitlockermanagement.BitLockerViewsTest.view;
import static com.me.smp.bitlockermanagement.HostTestSupport.call;
import static com.me.smp.bitlockermanagement.HostTestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The policy, deployment and custom-group views through /views/..., on policies made over the REST API. */
class BitLockerPolicyViewsTest {
    /**
     * Resource ids of pc-a, pc-b and pc-c, set again for each test by deployments().
     */
    long a;
    long b;
    long c;
    /**
     * Ids of the two published policies, one with action 1 and one with action 2.
     */
    long encrypt;
    long decrypt;
    /**
     * The static group's id. dynamic has no listed members; they come from its criteria row.
     */
    long group;
    long dynamic;

    @BeforeAll
    static void startHost() throws Exception {
        HostTestSupport.start();
    }

    /** A policy made over the REST API (actionType 0 draft, 1 waiting for approval, 2 published; action 1 encrypts, 2 decrypts). */
    static long policy(String name, int actionType, int action) throws Exception {
        // The bean's action is overwritten after it is built. Unlike create in the API test, the
        // response status is not checked here.
        String body = new JSONObject().put("blmpolicy", BitLockerPolicyApiTest.bean(name, actionType, 1).put("action", action)).toString();
        return json(call("POST", "/api/bitlocker/blmpolicies", body)).getLong("policyID");
    }

    static void deploy(long policyId, long groupId, int category) throws Exception {
        // Category 1 is used for the static group and 2 for the dynamic one, matching how each
        // group was created. A deployment that does not return 200 fails the setup.
        assertEquals(200, BitLockerDeploymentApiTest.deploy(policyId, groupId, "to " + groupId, category, 2, null).statusCode());
    }

    /** pc-a and pc-b in the static group and (domain DOM) in the dynamic group; the encryption policy is deployed to
     *  the static group and applied on pc-a, the decryption policy to the dynamic group and applied on pc-b. */
    @BeforeEach
    void deployments() throws Exception {
        HostTestSupport.resetData();
        TestData.enableAddOn();
        a = ViewData.computer("pc-a", "DOM", "1");
        b = ViewData.computer("pc-b", "DOM", "1");
        c = ViewData.computer("pc-c", "WG", "1");
        // These rows differ only in the second argument, and the views below show pc-a as
        // Available and pc-b as Unavailable.
        ViewData.details(a, true, 1, 1, false, 1, 2, 1);
        ViewData.details(b, false, 1, 1, false, 1, 2, 1);
        group = TestData.addCustomGroup("Laptops", 1, a, b);
        dynamic = TestData.addCustomGroup("Domain DOM", 2);
        // The pattern 'dom' matches pc-a and pc-b in domain DOM but not pc-c in WG.
        HostDB.update("INSERT INTO CustomGroupCriteria (GROUP_RESOURCE_ID, DOMAIN_PATTERN) VALUES (?, 'dom')", dynamic);
        encrypt = policy("Encrypt", 2, 1);
        decrypt = policy("Decrypt", 2, 2);
        deploy(encrypt, group, 1);
        deploy(decrypt, dynamic, 2);
        ViewData.applied(a, encrypt);
        ViewData.applied(b, decrypt);
    }

    @Test
    void policyListsShowLiveOrTrashedPoliciesWithRenderedCellsAndStatusFilter() throws Exception {
        long draft = policy("Draft", 0, 1);
        JSONObject list = view("BitLockerPolicyListView");
        // The rows come newest change first, so index 2 is the Encrypt policy and index 1 is
        // Decrypt.
        assertEquals(List.of("Draft", "Decrypt", "Encrypt"), raw(list, "Policy.POLICY_NAME"), "newest change first");
        JSONObject row = list.getJSONArray("rows").getJSONObject(2);
        assertEquals("Published", text(row.getJSONObject("Policy.STATUS")));
        assertEquals("Encryption", text(row.getJSONObject("BitLockerMgmtPolicy.ACTION")));
        assertEquals("Full encryption", text(row.getJSONObject("BitLockerMgmtPolicy.ENCRYPTION_LEVEL")));
        JSONObject decryption = list.getJSONArray("rows").getJSONObject(1);
        assertEquals("Decryption", text(decryption.getJSONObject("BitLockerMgmtPolicy.ACTION")));
        assertEquals("--", text(decryption.getJSONObject("BitLockerMgmtPolicy.ENCRYPTION_LEVEL")), "only encryption has a level");
        // blmPolicyStatus 0 keeps only drafts, and "all" lists every live policy.
        assertEquals(List.of("Draft"), raw(view("BitLockerPolicyListView?blmPolicyStatus=0"), "Policy.POLICY_NAME"));
        assertEquals(3, view("BitLockerPolicyListView?blmPolicyStatus=all").getJSONArray("rows").length());

        assertEquals(200, BitLockerPolicyApiTest.ids("/policy/trash", draft).statusCode());
        // A trashed policy leaves the live list and appears only in the trash view, whatever
        // status is asked for.
        assertEquals(List.of("Decrypt", "Encrypt"), raw(view("BitLockerPolicyListView"), "Policy.POLICY_NAME"));
        assertEquals(List.of("Draft"), raw(view("BitLockerPolicyTrashListView?blmPolicyStatus=2"), "Policy.POLICY_NAME"), "trash ignores the status");
    }

    @Test
    void policyListColumnsFollowTheUsersRolesAndExport() throws Exception {
        TestData.addUser(50, "reader", "pw", new String[]{"DataEncryption_Read", "All_Managed_Computer"});
        TestData.addUser(51, "writer", "pw", new String[]{"DataEncryption_Write", "DataEncryption_Read", "All_Managed_Computer"});
        // Columns depend on the caller. The admin sees both the checkbox and the status action,
        // and a reader sees neither. The writer sees the status action but no checkbox, and not in
        // the trash view. An export drops both.
        assertTrue(view("BitLockerPolicyListView").getJSONArray("columns").toList().containsAll(List.of("CHECKBOX", "STATUS_ACTION")));
        List<Object> reader = view("BitLockerPolicyListView", "reader").getJSONArray("columns").toList();
        assertFalse(reader.contains("CHECKBOX") || reader.contains("STATUS_ACTION"));
        assertTrue(reader.contains("Policy.POLICY_NAME"));
        List<Object> writer = view("BitLockerPolicyListView", "writer").getJSONArray("columns").toList();
        assertTrue(writer.contains("STATUS_ACTION") && !writer.contains("CHECKBOX"));
        assertFalse(view("BitLockerPolicyTrashListView", "writer").getJSONArray("columns").toList().contains("STATUS_ACTION"));
        List<Object> export = view("BitLockerPolicyListView?isExport=true").getJSONArray("columns").toList();
        assertFalse(export.contains("CHECKBOX") || export.contains("STATUS_ACTION"));
    }

    @Test
    void deploymentViewsListThePublishedPoliciesDeployedToGroups() throws Exception {
        JSONObject deployments = view("BLMDeployPolicyView");
        // The category column comes back as raw strings. The dynamic group was deployed last, so
        // it is listed first.
        assertEquals(List.of("Domain DOM", "Laptops"), raw(deployments, "Resource.NAME"), "newest collection first");
        assertEquals(List.of("2", "1"), raw(deployments, "CustomGroup.GROUP_CATEGORY"));
        assertEquals("Published", text(deployments.getJSONArray("rows").getJSONObject(1).getJSONObject("Policy.STATUS")));
        // pid narrows the rows to one policy's groups, and gid narrows them to one group's
        // policies.
        assertEquals(List.of("Laptops"), raw(view("BLMDeployPolicySummeryView?pid=" + encrypt), "Resource.NAME"));
        assertEquals(List.of("Encrypt"), raw(view("BLMPolicyGroupView?gid=" + group), "Policy.POLICY_NAME"));

        // A user scoped to the dynamic group sees only that deployment. Removing the deployment
        // takes its row out of the view.
        TestData.addUser(52, "scoped", "pw", new String[]{"DataEncryption_Read"}, dynamic);
        assertEquals(List.of("Domain DOM"), raw(view("BLMDeployPolicyView", "scoped"), "Resource.NAME"), "only the groups in the user's scope");
        assertEquals(200, BitLockerDeploymentApiTest.remove(dynamic, decrypt).statusCode());
        assertEquals(List.of("Laptops"), raw(view("BLMDeployPolicyView"), "Resource.NAME"));
    }

    @Test
    void groupPolicySummaryCountsTheGroupsDevicesAndWhereThePolicyApplied() throws Exception {
        JSONObject summary = view("BLMCGPolicySummaryView?customGroupId=" + group);
        assertEquals(List.of("Encrypt"), raw(summary, "Policy.POLICY_NAME"));
        // The static group has two members, and the policy is applied only on pc-a, so the counts
        // are 2 and 1.
        assertEquals(List.of("2"), raw(summary, "DEVICE_COUNT"));
        assertEquals(List.of("1"), raw(summary, "APPLIED_COUNT"));
        assertEquals(List.of("Decrypt"), raw(view("BLMCGPolicySummaryView?customGroupId=" + dynamic), "Policy.POLICY_NAME"));
    }

    @Test
    void policyComputersViewShowsEachTargetsStatus() throws Exception {
        JSONObject computers = view("BLMSystemPolicyView?pid=" + encrypt);
        // pc-b is a target of the encryption policy but had only the decryption policy applied, so
        // its status shows "--".
        assertEquals(List.of("pc-b", "pc-a"), raw(computers, "Resource.NAME"));
        assertEquals("Applied", text(computers.getJSONArray("rows").getJSONObject(1).getJSONObject("ResourcePolicy.STATUS_ID")));
        assertEquals("--", text(computers.getJSONArray("rows").getJSONObject(0).getJSONObject("ResourcePolicy.STATUS_ID")));
        // With no contact time, pc-a shows "Yet to apply" even though the policy was applied.
        HostDB.update("UPDATE AgentContact SET LAST_CONTACT_TIME = NULL WHERE RESOURCE_ID = ?", a);
        JSONObject notContacted = view("BLMSystemPolicyView?pid=" + encrypt).getJSONArray("rows").getJSONObject(1);
        assertEquals("Yet to apply", text(notContacted.getJSONObject("ResourcePolicy.STATUS_ID")));
        // The decryption policy targets the dynamic group, and this view finds no member rows for
        // it.
        assertEquals(List.of(), raw(view("BLMSystemPolicyView?pid=" + decrypt), "Resource.NAME"), "a dynamic group has no member rows");
    }

    @Test
    void staticGroupViewListsTheMembersWithTheirDeploymentStatus() throws Exception {
        JSONObject members = view("BLMSystemGroupListView?gid=" + group);
        assertEquals(List.of("pc-b", "pc-a"), raw(members, "Resource.NAME"));
        assertEquals("Applied successfully", text(cell(members, "pc-a", "DEPLOY_STATUS")));
        assertEquals("All policies applied", text(cell(members, "pc-a", "DEPLOY_REMARKS")));
        assertEquals("Yet to apply", text(cell(members, "pc-b", "DEPLOY_STATUS")));
        assertEquals("Available", text(cell(members, "pc-a", "BLMResourceDetail.IS_AVAILABLE")));
        assertEquals("Enabled", text(cell(members, "pc-a", "BLM_STATUS")));
        // deploymentStatus 1 keeps the applied member pc-a, and 0 keeps pc-b, which has not yet
        // applied.
        assertEquals(List.of("pc-a"), raw(view("BLMSystemGroupListView?deploymentStatus=1&gid=" + group), "Resource.NAME"));
        assertEquals(List.of("pc-b"), raw(view("BLMSystemGroupListView?deploymentStatus=0&gid=" + group), "Resource.NAME"));
        // An ascending sort on availability puts the unavailable pc-b first. Sorting by the
        // computed BLM_STATUS keeps both rows.
        assertEquals(List.of("pc-b", "pc-a"), raw(view("BLMSystemGroupListView?_SB=BLMResourceDetail.IS_AVAILABLE&_SO=A&gid=" + group), "Resource.NAME"));
        assertEquals(2, view("BLMSystemGroupListView?_SB=BLM_STATUS&gid=" + group).getJSONArray("rows").length());
        // A group of category 10 lists every computer, including pc-c outside both groups. pc-c
        // has never contacted the host, so its remark is "Agent not installed".
        long all = TestData.addCustomGroup("All computers", 10);
        HostDB.update("UPDATE AgentContact SET LAST_CONTACT_TIME = NULL WHERE RESOURCE_ID = ?", c);
        JSONObject allComputers = view("BLMSystemGroupListView?gid=" + all);
        assertEquals(List.of("pc-c", "pc-b", "pc-a"), raw(allComputers, "Resource.NAME"));
        assertEquals("Agent not installed", text(cell(allComputers, "pc-c", "DEPLOY_REMARKS")), "never contacted");
    }

    @Test
    void dynamicGroupViewsComputeTheMembersFromTheGroupsCriteria() throws Exception {
        JSONObject members = view("BLMDynamicSystemGroupListView?gid=" + dynamic);
        // The members are sorted before comparing because this view's order is not asserted.
        assertEquals(List.of("pc-a", "pc-b"), raw(members, "Resource.NAME").stream().sorted().toList());
        assertEquals("Applied successfully", text(cell(members, "pc-b", "DEPLOY_STATUS")));
        assertEquals("All policies applied", text(cell(members, "pc-b", "DEPLOY_REMARKS")));
        assertEquals("Unavailable", text(cell(members, "pc-b", "BLMResourceDetail.IS_AVAILABLE")));
        assertEquals("Enabled", text(cell(members, "pc-b", "BLM_STATUS")));
        assertEquals("Yet to apply", text(cell(members, "pc-a", "DEPLOY_STATUS")));
        assertEquals(List.of("pc-b"), raw(view("BLMDynamicSystemGroupListView?deploymentStatus=1&gid=" + dynamic), "Resource.NAME"));
        assertEquals(List.of("pc-a"), raw(view("BLMDynamicSystemGroupListView?deploymentStatus=0&gid=" + dynamic), "Resource.NAME"));
        // A user scoped to pc-a sees only pc-a among the computed members.
        TestData.addUser(53, "scoped", "pw", new String[]{"DataEncryption_Read"}, a);
        assertEquals(List.of("pc-a"), raw(view("BLMDynamicSystemGroupListView?gid=" + dynamic, "scoped"), "Resource.NAME"));

        JSONObject deployed = view("BLMDynamicGroupDeployView?customGroupId=" + dynamic);
        assertEquals(List.of("Decrypt"), raw(deployed, "Policy.POLICY_NAME"));
        // Two devices match the criterion, and the decryption policy is applied on one of them,
        // pc-b.
        assertEquals(List.of("2"), raw(deployed, "DEVICE_COUNT"));
        assertEquals(List.of("1"), raw(deployed, "APPLIED_COUNT"));
        assertEquals("Decryption", text(deployed.getJSONArray("rows").getJSONObject(0).getJSONObject("BitLockerMgmtPolicy.ACTION")));
        // Once the domain criterion is replaced by the name pattern '%-c', the members are
        // computed again and only pc-c matches.
        HostDB.update("UPDATE CustomGroupCriteria SET DOMAIN_PATTERN = NULL, NAME_PATTERN = '%-c' WHERE GROUP_RESOURCE_ID = ?", dynamic);
        assertEquals(List.of("pc-c"), raw(view("BLMDynamicSystemGroupListView?gid=" + dynamic), "Resource.NAME"));
    }
}
