/*
 * Carries a policy-to-group deployment as one flat record bound by Jackson. It mixes policy fields
 * (policyID, policyName, policyType), group fields (resourceID, name, cgCategory, platformID) and
 * deployment settings (actionType, alerts, retries, times). Because ignoreUnknown is true, a body
 * with extra keys still binds and those keys are dropped, while any key missing from the body
 * leaves its field null. Jackson derives the property names from the getters, so the keys carry
 * the same capitals, for example policyID and resourceID.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * A BitLocker policy deployed to a custom group: the group (resourceID, name, category), the
 * policy, and the collection that carries it. Unknown fields are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BLMPolicyCollectionWrapperBean {

    private Long policyID;
    private String policyName;
    /**
     * policyType, cgCategory, platformID and actionType are integer codes taken as given; no range
     * is checked here.
     */
    private Integer policyType;
    private Long resourceID;
    private String name;
    private Integer cgCategory;
    private Integer platformID;
    private Integer actionType;
    /**
     * The setter keeps the caller's list object and the getter hands back that same object without
     * copying it, so changes made through either side are seen by both; the field is null when the
     * body has no resourceList.
     */
    private List<Long> resourceList;
    private String modifiedBy;
    /**
     * alertEnabled and retryCount are boxed, so an omitted value is null rather than false or 0;
     * unboxing either one without a null check throws NullPointerException.
     */
    private Boolean alertEnabled;
    private Integer retryCount;
    private Long createdTime;
    private Long modifiedTime;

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

    public Integer getPolicyType() {
        return policyType;
    }

    public void setPolicyType(Integer policyType) {
        this.policyType = policyType;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCgCategory() {
        return cgCategory;
    }

    public void setCgCategory(Integer cgCategory) {
        this.cgCategory = cgCategory;
    }

    public Integer getPlatformID() {
        return platformID;
    }

    public void setPlatformID(Integer platformID) {
        this.platformID = platformID;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public List<Long> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Long> resourceList) {
        this.resourceList = resourceList;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Boolean getAlertEnabled() {
        return alertEnabled;
    }

    public void setAlertEnabled(Boolean alertEnabled) {
        this.alertEnabled = alertEnabled;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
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
}
