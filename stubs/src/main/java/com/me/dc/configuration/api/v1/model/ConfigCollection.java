// Stand-in for the host's configuration collection as the REST layer hands it to a config handler.
package com.me.dc.configuration.api.v1.model;

import java.util.Map;

public class ConfigCollection {
    public Long collectionID;
    public Long customerID;
    public String label;
    public String configType;
    public Integer platform;
    public String targetData;
    public boolean isUserDefTemplate;
    public Map configFieldsMap;
}
