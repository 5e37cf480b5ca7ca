/*
 * Groups one resource's name, domain name, ID, friendly name and integer status with a list of
 * BLMRecKeyDriveBean entries. This forms the outer level of a tree that goes from resource to
 * drive to BLMRecKeyKPTBean. The drive list is held by reference and is returned exactly as it was
 * stored.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.List;

/**
 * get resource details along with its drive and KPT details
 */
public class BLMRecKeyResourceBean {

    private String resourceName;
    private String domainName;
    /**
     * Null until set, because no empty-list default is applied.
     */
    private List<BLMRecKeyDriveBean> driveList;
    private Long resourceID;
    private String friendlyName;
    /**
     * Primitive, so it reads 0 when it was never set, whereas every other field here reads null.
     */
    private int resourceStatus;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public List<BLMRecKeyDriveBean> getDriveList() {
        return driveList;
    }

    public void setDriveList(List<BLMRecKeyDriveBean> driveList) {
        this.driveList = driveList;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setResourceStatus(int resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }
}
