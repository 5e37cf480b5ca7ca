/*
 * A mutable holder of the identifiers for one drive record: three nullable Long IDs (bldID,
 * resourceID, customerID) plus the device ID, drive letter and device instance path as strings. It
 * has only getters and setters, with no validation or defaults, so any field left unset stays
 * null.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

public class BitlockerDriveBean {
    private Long bldID;
    private Long resourceID;
    private String deviceID;
    private String driveLetter;
    private String deviceInstancePath;
    private Long customerID;

    public Long getBldID() {
        return bldID;
    }

    public void setBldID(Long bldID) {
        this.bldID = bldID;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDriveLetter() {
        return driveLetter;
    }

    public void setDriveLetter(String driveLetter) {
        this.driveLetter = driveLetter;
    }

    public String getDeviceInstancePath() {
        return deviceInstancePath;
    }

    public void setDeviceInstancePath(String deviceInstancePath) {
        this.deviceInstancePath = deviceInstancePath;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }
}
