// Stand-in for the host's scheduled reports: report views are grouped by category.
package com.me.devicemanagement.framework.webclient.schedulereport;

import java.util.Set;

public class ScheduleReportUtil {
    public static Set<Long> getViewIdsUnderCategory(int categoryId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
