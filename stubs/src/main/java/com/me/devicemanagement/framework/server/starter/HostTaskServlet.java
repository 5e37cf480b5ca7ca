// Stand-in for the host's admin pages of scheduled tasks, usage statistics and UI messages:
//   GET  /host/tasks               the schedules (name, workflow, enabled, next run, runs so far)
//   POST /host/tasks/<schedule>    runs that schedule's tasks now
//   POST /host/tasks-delayed       runs the delayed one-off tasks that are still waiting, now
//   GET  /host/metrack             the usage statistics of the add-on's tracker (interface.MEDMTracker)
//   GET  /host/messages/<MSG_NAME> the UI message as the add-on's handler (interface.MsgHandler) lets
//                                  it show to the requesting user ({"shown":false} when it hides it)
package com.me.devicemanagement.framework.server.starter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.HostScheduler;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class HostTaskServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = String.valueOf(request.getPathInfo());
        try {
            JSONObject out = new JSONObject();
            if (path.equals("/tasks")) {
                for (Map<String, Object> row : HostDB.query("SELECT s.SCHEDULE_NAME, s.WORKFLOW_NAME, s.IS_ENABLED, s.NEXT_RUN_TIME, "
                        + "(SELECT COUNT(*) FROM Schedule_Audit a WHERE a.SCHEDULE_ID = s.SCHEDULE_ID) AS RUNS FROM Schedule s ORDER BY s.SCHEDULE_ID")) {
                    out.put((String) row.get("schedule_name"), new JSONObject(row));
                }
            } else if (path.equals("/metrack")) {
                MEDMTracker tracker = AddOnSettings.instance("interface.MEDMTracker");
                tracker.getTrackerProperties().forEach((key, value) -> out.put(key.toString(), value));
            } else if (path.startsWith("/messages/")) {
                DataObject message = DataAccess.get("MsgContent", new Criteria(Column.getColumn("MsgContent", "MSG_NAME"), path.substring(10), 0));
                if (message.isEmpty()) {
                    response.sendError(404, "No such message");
                    return;
                }
                MsgHandler handler = AddOnSettings.instance("interface.MsgHandler");
                Long loginId = DMUserHandler.getCurrentUser().getLoginID();
                Map shown = handler.modifyMessageContent(message.getFirstRow("MsgContent"), loginId,
                        new ArrayList<>(List.of(CustomerInfoUtil.getInstance().getCustomerId())), null);
                out.put("shown", shown != null);
                if (shown != null) {
                    shown.forEach((key, value) -> out.put(key.toString(), value));
                }
            } else {
                response.sendError(404, "No such host page");
                return;
            }
            HostEventServlet.answer(response, out);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Host page " + path + " failed", e);
            response.sendError(500, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = String.valueOf(request.getPathInfo());
        try {
            if (path.startsWith("/tasks/")) {
                HostScheduler.runNow(path.substring(7));
                HostEventServlet.answer(response, new JSONObject().put("ran", path.substring(7)));
            } else if (path.equals("/tasks-delayed")) {
                HostEventServlet.answer(response, new JSONObject().put("ran", HostScheduler.runDelayedNow()));
            } else {
                response.sendError(404, "No such host page");
            }
        } catch (IllegalArgumentException e) {
            response.sendError(404, e.getMessage());
        }
    }
}
