// Stand-in for the host's scheduled reports: report views are grouped by category; each view's id and
// category come from the add-on's view definitions.
package com.me.devicemanagement.framework.webclient.schedulereport;

import com.me.devicemanagement.framework.webclient.views.ViewDefinitions;
import java.util.Set;

public class ScheduleReportUtil {
    public static Set<Long> getViewIdsUnderCategory(int categoryId) {
        return ViewDefinitions.idsUnderCategory(categoryId);
    }
}
