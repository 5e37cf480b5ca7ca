// Stand-in for the host's base bean of an endpoint-security policy: the fields every policy has,
// and their exchange with a Properties map under the host's key names, a null field given as its
// default (0, "" or false), a missing number read as 0.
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
        properties.put("autorunEnabled", autorunEnabled != null ? autorunEnabled : 0);
        properties.put("description", description != null ? description : "");
        properties.put("isMultiConfigurationEnabled", multiConfigurationEnabled != null ? multiConfigurationEnabled : false);
        properties.put("policyID", policyID != null ? policyID : 0L);
        properties.put("policyName", policyName != null ? policyName : "");
        properties.put("actionType", actionType != null ? actionType : 0);
        properties.put("platformID", platformID != null ? platformID : 0);
        properties.put("createdTime", createdTime != null ? createdTime : 0L);
        properties.put("modifiedTime", modifiedTime != null ? modifiedTime : 0L);
        properties.put("policyType", policyType != null ? policyType : "");
        properties.put("createdUser", createdUser != null ? createdUser : "");
        properties.put("createdUserID", createdUserID != null ? createdUserID : 0L);
        properties.put("modifiedUser", modifiedUser != null ? modifiedUser : "");
        properties.put("modifiedUserID", modifiedUserID != null ? modifiedUserID : 0L);
        return properties;
    }

    public void setProperties(Properties properties) {
        autorunEnabled = properties.get("autorunEnabled") != null ? (Integer) properties.get("autorunEnabled") : 0;
        description = (String) properties.get("description");
        multiConfigurationEnabled = (Boolean) properties.get("isMultiConfigurationEnabled");
        policyID = properties.get("policyID") != null ? (Long) properties.get("policyID") : 0L;
        policyName = (String) properties.get("policyName");
        actionType = properties.get("actionType") != null ? (Integer) properties.get("actionType") : 0;
        platformID = properties.get("platformID") != null ? (Integer) properties.get("platformID") : 0;
        createdTime = properties.get("createdTime") != null ? (Long) properties.get("createdTime") : 0L;
        modifiedTime = properties.get("modifiedTime") != null ? (Long) properties.get("modifiedTime") : 0L;
        policyType = (String) properties.get("policyType");
        createdUser = (String) properties.get("createdUser");
        createdUserID = properties.get("createdUserID") != null ? (Long) properties.get("createdUserID") : 0L;
        modifiedUser = (String) properties.get("modifiedUser");
        modifiedUserID = properties.get("modifiedUserID") != null ? (Long) properties.get("modifiedUserID") : 0L;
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
