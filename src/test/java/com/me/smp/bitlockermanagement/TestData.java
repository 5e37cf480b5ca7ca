package com.me.smp.bitlockermanagement;

import com.me.devicemanagement.framework.addons.AddOnsHandler;
import com.me.devicemanagement.framework.server.authentication.AuthHandlerAPI;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/** Host data for tests: computers, custom groups and users are host rows; agent posts go over HTTP. */
public final class TestData {
    /**
     * Every row made here belongs to this customer, and enableAddOn switches the add-on on for it.
     */
    public static final long CUSTOMER = 1L;

    private TestData() {
    }

    /** A managed Windows computer of the default customer whose agent has contacted the server. */
    public static long addComputer(String name, String domain) {
        // The id comes back from RETURNING; going through Number works whether the driver returns
        // Integer or Long.
        long id = ((Number) HostDB.value("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, RESOURCE_TYPE) VALUES (?, ?, ?, 1) RETURNING RESOURCE_ID",
                name, domain, CUSTOMER)).longValue();
        HostDB.update("INSERT INTO ManagedComputer (RESOURCE_ID, MANAGED_STATUS, FRIENDLY_NAME) VALUES (?, 61, ?)", id, name);
        HostDB.update("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM, OS_NAME) VALUES (?, 1, 'Windows 11 Professional Edition')", id);
        HostDB.update("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", id);
        // Stamped with the current time in milliseconds, so the contact is as recent as possible.
        HostDB.update("INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) VALUES (?, ?)", id, System.currentTimeMillis());
        return id;
    }

    /** A custom group of computers (category 1: static) with the given members. */
    public static long addCustomGroup(String name, int category, long... members) {
        // A group is a Resource row as well, with '-' as its domain; its id comes back the same
        // way as a computer's.
        long id = ((Number) HostDB.value("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, RESOURCE_TYPE) VALUES (?, '-', ?, 101) RETURNING RESOURCE_ID",
                name, CUSTOMER)).longValue();
        HostDB.update("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_CATEGORY, GROUP_TYPE) VALUES (?, ?, 1)", id, category);
        // An empty members list leaves the group without members.
        for (long member : members) {
            HostDB.update("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", id, member);
        }
        return id;
    }

    /** A user with the given roles and, when not all computers are in scope, the resources mapped to him. */
    public static void addUser(long loginId, String name, String password, String[] roles, long... scope) {
        // The one number serves as both user id and login id.
        HostDB.update("INSERT INTO AAAUser (USER_ID, FIRST_NAME) VALUES (?, ?)", loginId, name);
        HostDB.update("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME, PASSWORD) VALUES (?, ?, ?, '-', ?)",
                loginId, loginId, name, AuthHandlerAPI.hash(password));
        for (String role : roles) {
            HostDB.update("INSERT INTO AaaLoginRole (LOGIN_ID, ROLE_NAME) VALUES (?, ?)", loginId, role);
        }
        // An empty scope adds no mappings.
        for (long resource : scope) {
            HostDB.update("INSERT INTO UserResourceMapping (LOGIN_ID, RESOURCE_ID) VALUES (?, ?)", loginId, resource);
        }
    }

    /** Switches the add-on on for the default customer through its own handler, as the host would. */
    public static void enableAddOn() {
        AddOnsHandler.switchForCustomer(1, CUSTOMER);
    }

    /** An agent post to the BitLocker servlet for the computer; the queued types are processed before it returns. */
    public static HttpResponse<String> postAgentData(int actionToCall, long resourceId, String body) throws Exception {
        // Only numbers go into the query string, so nothing here needs URL encoding.
        HttpResponse<String> response = HostTestSupport.call("POST", "/bitlocker?actionToCall=" + actionToCall + "&resourceid=" + resourceId, body);
        // Waits until the queue is idle so that assertions made after the call see the posted data
        // processed.
        DCQueueHandler.getQueue("bit-locker-data").awaitIdle();
        return response;
    }

    /**
     * Form encoding: "a b&c" becomes "a+b%26c", a space turns into '+', not %20.
     */
    public static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
