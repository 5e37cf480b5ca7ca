/*
 * A JSON payload for one resource's drive encryption report. It combines the per-drive
 * BitLockerSummaryBean list with resource identity, policy, TPM and component details. Jackson
 * writes the whole object inside a single outer key, "blmdrivereport", and ignores unknown
 * properties when reading. Fields without an annotation take their JSON names from the getters and
 * setters, so they match the field names.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.me.smp.common.api.v1.model.UESAgentResourceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * With WRAPPER_OBJECT and Id.NAME the output looks like {"blmdrivereport": {"drivedetail": [...],
 * "resourceName": ...}}, and input must use the same outer key.
 */
@JsonTypeName("blmdrivereport")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitLockerSummaryWrapperBean {
    /**
     * Maps the list to the JSON key "drivedetail" rather than "driveDetails".
     */
    @JsonProperty("drivedetail")
    private List<BitLockerSummaryBean> driveDetails;
    private String resourceName;
    private Long resourceId;
    private Long modifiedTime;
    /**
     * A primitive, so it is false when the input omits it and can never be null, unlike the boxed
     * fields.
     */
    private boolean policyAvailable;
    /**
     * Raw map whose keys and values are left to Jackson's default types when read.
     */
    private HashMap policydetail;
    private boolean tpmAvailable;
    private boolean blmAvailable;
    /**
     * Raw list; when read, elements become Jackson's default types, such as maps for JSON objects.
     */
    private ArrayList availabletpm;
    private String commonEncStatus;
    private UESAgentResourceBean componentDetails;

    private String friendlyName;

    /**
     * Raw list with no fixed element type.
     */
    private List prerequisites;

    public boolean isPolicyAvailable() {
        return policyAvailable;
    }

    public void setPolicyAvailable(boolean policyAvailable) {
        this.policyAvailable = policyAvailable;
    }

    public HashMap getPolicydetail() {
        return policydetail;
    }

    public void setPolicydetail(HashMap policydetail) {
        this.policydetail = policydetail;
    }

    public boolean isTpmAvailable() {
        return tpmAvailable;
    }

    public void setTpmAvailable(boolean tpmAvailable) {
        this.tpmAvailable = tpmAvailable;
    }

    public ArrayList getAvailabletpm() {
        return availabletpm;
    }

    public void setAvailabletpm(ArrayList availabletpm) {
        this.availabletpm = availabletpm;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public List<BitLockerSummaryBean> getDriveDetails() {
        return driveDetails;
    }

    public void setDriveDetails(List<BitLockerSummaryBean> driveDetails) {
        this.driveDetails = driveDetails;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getCommonEncStatus() {
        return commonEncStatus;
    }

    public void setCommonEncStatus(String commonEncStatus) {
        this.commonEncStatus = commonEncStatus;
    }

    public UESAgentResourceBean getComponentDetails() {
        return componentDetails;
    }

    public void setComponentDetails(UESAgentResourceBean componentDetails) {
        this.componentDetails = componentDetails;
    }

    public boolean isBlmAvailable() {
        return blmAvailable;
    }

    public void setBlmAvailable(boolean blmAvailable) {
        this.blmAvailable = blmAvailable;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public List getPrerequisites() {
        return prerequisites;
    }

    public void setPrerequisites(List prerequisites) {
        this.prerequisites = prerequisites;
    }
}
