/*
 * Describes one drive by name, volume ID, drive ID and bldID, together with the BLMRecKeyKPTBean
 * list for that drive. BLMRecKeyResourceBean holds a list of these beans for each resource. The
 * setter stores the list reference it is given, so later changes to that list show through
 * getKeyprotectorList.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.List;

/**
 * get drive details with KPT details for a paricular resource
 */
public class BLMRecKeyDriveBean {

    private String driveName;
    private String volumeID;
    private String driveID;
    /**
     * Stays null until it is set, because no empty-list default is applied.
     */
    private List<BLMRecKeyKPTBean> keyprotectorList;
    private Long bldID;

    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public String getVolumeID() {
        return volumeID;
    }

    public void setVolumeID(String volumeID) {
        this.volumeID = volumeID;
    }

    public String getDriveID() {
        return driveID;
    }

    public void setDriveID(String driveID) {
        this.driveID = driveID;
    }

    public List<BLMRecKeyKPTBean> getKeyprotectorList() {
        return keyprotectorList;
    }

    public void setKeyprotectorList(List<BLMRecKeyKPTBean> keyprotectorList) {
        this.keyprotectorList = keyprotectorList;
    }

    public Long getBldID() {
        return bldID;
    }

    public void setBldID(Long bldID) {
        this.bldID = bldID;
    }
}
