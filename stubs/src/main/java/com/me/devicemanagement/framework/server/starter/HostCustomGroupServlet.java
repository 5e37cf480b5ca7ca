// Stand-in for the host's custom group pages that ask the add-ons about a group (/host/customgroups/...),
// each answered as JSON, as the request's user:
//   GET  /host/customgroups/{id}/usage: each module's use of the group, from the add-on's
//        interface.SMPCGDeployments ({"BitLocker": {viewName, count, uniqueName, displayName}}; a
//        module the user may not see answers null and is left out);
//   GET  /host/customgroups/{id}/computers?platform=N: the group's managed computers (members,
//        nested groups' and dynamic groups' included) in the host's resource query, restricted by the
//        add-on's interface.AddonSpecificQueryProvider ({"computers": [{resourceId, name}]});
//   POST /host/customgroups/{id}/deployments/remove?policyType=BitLocker: removes the group's
//        deployment of that policy type through the module's API (factory.BLMAPIFactory for
//        BitLocker) ({"id": collection id}, or 404 when there was none).
package com.me.devicemanagement.framework.server.starter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.server.factory.smp.BLMAPIFactory;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.service.SMPCGDeployments;
import com.me.smp.common.util.AddonSpecificQueryProvider;
import com.me.smp.common.util.SMPResourceUtil;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class HostCustomGroupServlet extends HttpServlet {
    private static final Pattern PAGE = Pattern.compile("/(\\d+)/(usage|computers|deployments/remove)");

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Matcher page = PAGE.matcher(request.getPathInfo() == null ? "" : request.getPathInfo());
        if (!page.matches() || !request.getMethod().equals(page.group(2).equals("deployments/remove") ? "POST" : "GET")) {
            response.sendError(404, "No such page");
            return;
        }
        Long groupId = Long.valueOf(page.group(1));
        JSONObject answer = new JSONObject();
        try {
            if (page.group(2).equals("usage")) {
                SMPCGDeployments module = AddOnSettings.instance("interface.SMPCGDeployments");
                CGUsageModuleDetails usage = module == null ? null : module.getCGUsageInModuleDetails(groupId);
                if (usage != null) {
                    answer.put(usage.getUniqueName(), new JSONObject().put("viewName", usage.getViewName()).put("count", usage.getCount())
                            .put("uniqueName", usage.getUniqueName()).put("displayName", usage.getDisplayName()));
                }
            } else if (page.group(2).equals("computers")) {
                answer.put("computers", computers(groupId, request.getParameter("platform") == null ? null : Integer.valueOf(request.getParameter("platform"))));
            } else {
                BLMAPIFactory api = "BitLocker".equals(request.getParameter("policyType")) ? AddOnSettings.instance("factory.BLMAPIFactory") : null;
                CreatedWrapperBean removed = api == null ? null : api.deletePolicyCollectionMapping(String.valueOf(groupId), "BitLocker");
                if (removed == null || removed.getiD() == null) {
                    response.sendError(404, "No deployment removed");
                    return;
                }
                answer.put("id", removed.getiD());
            }
        } catch (Exception e) {
            throw new IOException("Custom group page failed", e);
        }
        response.setContentType("application/json");
        response.getWriter().write(answer.toString());
    }

    /** The group's managed computers by name, through the add-on's restriction of resource queries. */
    private static JSONArray computers(Long groupId, Integer platformId) throws Exception {
        List<Long> members = SMPResourceUtil.getGroupComputers(List.of(groupId));
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), members.toArray(), QueryConstants.IN));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        AddonSpecificQueryProvider provider = AddOnSettings.instance("interface.AddonSpecificQueryProvider");
        if (provider != null) {
            query = provider.getResourceQuery(query, platformId);
        }
        DataObject rows = DataAccess.get(query);
        JSONArray computers = new JSONArray();
        for (Iterator<Row> it = rows.getRows("Resource"); it.hasNext(); ) {
            Row row = it.next();
            computers.put(new JSONObject().put("resourceId", row.get("RESOURCE_ID")).put("name", row.get("NAME")));
        }
        return computers;
    }
}
