// Stand-in for the host's base bean of an endpoint-security policy: the fields every policy has,
// and their exchange with a Properties map under the host's key names (a null field is left out).
package com.me.smp.common.api.v1.model;

import java.util.Properties;

public class PolicyBean {
    private Integer autorunEnabled;
    private String description;
    private Boolean multiConfigurationEnabled;
    private Long policyID;
    private String policyName;
    private Integer actionType;
    private Integer platformID;
    private Long createdTime;
    private Long modifiedTime;
    private String policyType;
    private String createdUser;
    private Long createdUserID;
    private String modifiedUser;
    private Long modifiedUserID;

    public Properties fetchProperties() {
        Properties properties = new Properties();
        putIfSet(properties, "autorunEnabled", autorunEnabled);
        putIfSet(properties, "description", description);
        putIfSet(properties, "isMultiConfigurationEnabled", multiConfigurationEnabled);
        putIfSet(properties, "policyID", policyID);
        putIfSet(properties, "policyName", policyName);
        putIfSet(properties, "actionType", actionType);
        putIfSet(properties, "platformID", platformID);
        putIfSet(properties, "createdTime", createdTime);
        putIfSet(properties, "modifiedTime", modifiedTime);
        putIfSet(properties, "policyType", policyType);
        putIfSet(properties, "createdUser", createdUser);
        putIfSet(properties, "createdUserID", createdUserID);
        putIfSet(properties, "modifiedUser", modifiedUser);
        putIfSet(properties, "modifiedUserID", modifiedUserID);
        return properties;
    }

    public void setProperties(Properties properties) {
        autorunEnabled = (Integer) properties.get("autorunEnabled");
        description = (String) properties.get("description");
        multiConfigurationEnabled = (Boolean) properties.get("isMultiConfigurationEnabled");
        policyID = (Long) properties.get("policyID");
        policyName = (String) properties.get("policyName");
        actionType = (Integer) properties.get("actionType");
        platformID = (Integer) properties.get("platformID");
        createdTime = (Long) properties.get("createdTime");
        modifiedTime = (Long) properties.get("modifiedTime");
        policyType = (String) properties.get("policyType");
        createdUser = (String) properties.get("createdUser");
        createdUserID = (Long) properties.get("createdUserID");
        modifiedUser = (String) properties.get("modifiedUser");
        modifiedUserID = (Long) properties.get("modifiedUserID");
    }

    private static void putIfSet(Properties properties, String key, Object value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    public Integer getAutorunEnabled() {
        return autorunEnabled;
    }

    public void setAutorunEnabled(Integer autorunEnabled) {
        this.autorunEnabled = autorunEnabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getMultiConfigurationEnabled() {
        return multiConfigurationEnabled;
    }

    public void setMultiConfigurationEnabled(Boolean multiConfigurationEnabled) {
        this.multiConfigurationEnabled = multiConfigurationEnabled;
    }

    public Long getPolicyID() {
        return policyID;
    }

    public void setPolicyID(Long policyID) {
        this.policyID = policyID;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public Integer getPlatformID() {
        return platformID;
    }

    public void setPlatformID(Integer platformID) {
        this.platformID = platformID;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getPolicyType() {
        return policyType;
    }

    public void setPolicyType(String policyType) {
        this.policyType = policyType;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public Long getCreatedUserID() {
        return createdUserID;
    }

    public void setCreatedUserID(Long createdUserID) {
        this.createdUserID = createdUserID;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(String modifiedUser) {
        this.modifiedUser = modifiedUser;
    }

    public Long getModifiedUserID() {
        return modifiedUserID;
    }

    public void setModifiedUserID(Long modifiedUserID) {
        this.modifiedUserID = modifiedUserID;
    }
}
