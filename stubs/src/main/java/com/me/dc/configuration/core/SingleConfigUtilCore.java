// Stand-in for the host's checks and values of a single-configuration collection request.
package com.me.dc.configuration.core;

import java.util.List;
import java.util.Map;

public class SingleConfigUtilCore {
    public static final String DEPLOY_IMMEDIATELY = "DEPLOY_IMMEDIATELY";
    public static final String DEPLOY_AT_NEXT_CONTACT = "DEPLOY_AT_NEXT_CONTACT";
    private static final SingleConfigUtilCore INSTANCE = new SingleConfigUtilCore();

    public static SingleConfigUtilCore getInstance() {
        return INSTANCE;
    }

    /** Whether the request has a name, a configuration type, a known platform, target groups (targetData.cgList) and configuration details each naming its configuration. */
    public boolean checkValidApiProps(Map configFieldsMap, int configId) {
        Object label = configFieldsMap.get("label");
        Object targets = configFieldsMap.get("targetData");
        Object details = configFieldsMap.get("configDetails");
        return label instanceof String && !((String) label).isBlank() && configFieldsMap.get("configType") instanceof String
                && configFieldsMap.get("platform") != null && targets instanceof Map && ((Map<?, ?>) targets).get("cgList") instanceof List
                && !((List<?>) ((Map<?, ?>) targets).get("cgList")).isEmpty() && details instanceof List && !((List<?>) details).isEmpty()
                && ((List<?>) details).stream().allMatch(d -> d instanceof Map && ((Map<?, ?>) d).get("configName") != null);
    }

    /** The deploy action: deploy now, or save and deploy at the agents' next contact. */
    public String getDeployAction(Boolean isImmediate) {
        return Boolean.TRUE.equals(isImmediate) ? DEPLOY_IMMEDIATELY : DEPLOY_AT_NEXT_CONTACT;
    }
}
