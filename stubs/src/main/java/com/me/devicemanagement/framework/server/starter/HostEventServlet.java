// Stand-in for the host's admin actions that fire events at the add-on: /host/events/... Each POST
// takes a JSON body, does what the host does, fires the event through the host's own dispatch and
// answers once the add-on's queues have processed what the event queued:
//   domains-added        {"domains":["CORP"], "customerId":1}   a domain is added (SoM listeners)
//   computers-deleted    {"resourceIds":[5]}   the computers leave management (ManagedComputer rows go)
//   customgroup-modified {"groupId":7, "members":[5,6]}   the group's members are replaced (CG listeners)
//   computers-modified   {"resourceIds":[5]}   free-edition computer listener (interface.FreeAddOnsComputerListener)
//   addon                {"status":1, "customerId":1} or {"status":0, "setup":true}   the add-on switched on/off
//   service-start        the add-on's service started again, as at a server start (start-up migrations)
// GET /host/events/addon describes the add-on as its application handler tells the host.
package com.me.devicemanagement.framework.server.starter;

import com.adventnet.sym.server.admin.SoMCoreHandler;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.addons.AddOnsHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostEventServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!"/addon".equals(request.getPathInfo())) {
            response.sendError(404, "No such host page");
            return;
        }
        try {
            AddOnsApplicationHandler handler = AddOnsHandler.handler();
            answer(response, new JSONObject().put("name", handler.getAddonApplicationName())
                    .put("roles", new JSONArray(handler.getListOfApplicationRolesToBeHandled()))
                    .put("viewIds", new JSONArray(handler.getViewIdListToBeHandled()))
                    .put("licensedCount", handler.getLicensedResourceCountForAddon()));
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Add-on description failed", e);
            response.sendError(500, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String body = new String(request.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
        JSONObject out = new JSONObject();
        try {
            switch (String.valueOf(request.getPathInfo())) {
                case "/domains-added" -> {
                    Long customerId = in.has("customerId") ? in.getLong("customerId") : CustomerInfoUtil.getInstance().getCustomerId();
                    List<SoMEvent> events = new ArrayList<>();
                    for (Object domain : in.getJSONArray("domains")) {
                        SoMEvent event = new SoMEvent();
                        event.customerID = customerId;
                        event.resourceProperties.put("DOMAIN_NETBIOS_NAME", domain.toString());
                        event.resourceProperties.put("CUSTOMER_ID", customerId);
                        events.add(event);
                    }
                    SoMCoreHandler.getInstance().fireDomainsAdded(events.toArray(new SoMEvent[0]));
                    out.put("domains", events.size());
                }
                case "/computers-deleted" -> {
                    List<SoMEvent> events = new ArrayList<>();
                    for (Long id : ids(in)) {
                        SoMEvent event = new SoMEvent();
                        event.resourceID = id;
                        event.customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(id);
                        HostDB.update("DELETE FROM ManagedComputer WHERE RESOURCE_ID = ?", id);
                        events.add(event);
                    }
                    SoMCoreHandler.getInstance().fireComputersDeleted(events.toArray(new SoMEvent[0]));
                    out.put("computers", events.size());
                }
                case "/customgroup-modified" -> {
                    List<Long> members = new ArrayList<>();
                    in.getJSONArray("members").forEach(m -> members.add(((Number) m).longValue()));
                    CustomGroupEvent event = CustomGroupUtil.modifyCustomGroup(in.getLong("groupId"), members);
                    out.put("newlyAddedDomains", event.cgProperties.get("newlyAddedDomains"))
                            .put("removedDomains", event.cgProperties.get("removedDomains"));
                }
                case "/computers-modified" -> {
                    FreeAddOnsComputerListener listener = AddOnSettings.instance("interface.FreeAddOnsComputerListener");
                    listener.computersModified(ids(in).toArray(new Long[0]));
                }
                case "/addon" -> {
                    if (in.optBoolean("setup")) {
                        AddOnsHandler.switchForSetup(in.getInt("status"));
                    } else {
                        out.put("result", AddOnsHandler.switchForCustomer(in.getInt("status"), in.has("customerId") ? in.getLong("customerId") : null));
                    }
                }
                case "/service-start" -> {
                    ServiceHandlerAPI service = AddOnSettings.instance("service.class");
                    service.synchronousStart();
                    service.asynchronousStart();
                }
                default -> {
                    response.sendError(404, "No such host event");
                    return;
                }
            }
            awaitQueues();
            answer(response, out);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Host event " + request.getPathInfo() + " failed", e);
            response.sendError(400, String.valueOf(e.getMessage()));
        }
    }

    /** Waits until every queue the add-on registered has processed its items. */
    static void awaitQueues() {
        for (String queue : AddOnSettings.withPrefix("queue.").keySet()) {
            if (!queue.contains(".")) {
                DCQueueHandler.getQueue(queue).awaitIdle();
            }
        }
    }

    private static List<Long> ids(JSONObject in) {
        List<Long> ids = new ArrayList<>();
        in.getJSONArray("resourceIds").forEach(id -> ids.add(((Number) id).longValue()));
        return ids;
    }

    static void answer(HttpServletResponse response, JSONObject out) throws IOException {
        response.setContentType("application/json");
        response.getWriter().write(out.toString());
    }
}
