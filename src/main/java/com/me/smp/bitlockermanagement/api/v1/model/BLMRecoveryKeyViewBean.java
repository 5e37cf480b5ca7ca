/*
 * Holds a drive ID, drive letter, kptId, resource ID and viewedTime together with a proceed flag,
 * all through plain getters and setters.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

public class BLMRecoveryKeyViewBean {
    private String driveId;

    private String driveLetter;

    private String kptId;

    /**
     * Primitive boolean, so it is false unless it is set. Its accessors are isProceed and
     * setProceed.
     */
    private boolean isProceed;

    private Long resourceId;
    /**
     * A boxed Long, so it stays null until it is set, unlike the primitive proceed flag.
     */
    private Long viewedTime;

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getDriveLetter() {
        return driveLetter;
    }

    public void setDriveLetter(String driveLetter) {
        this.driveLetter = driveLetter;
    }

    public String getKptId() {
        return kptId;
    }

    public void setKptId(String kptId) {
        this.kptId = kptId;
    }

    public boolean isProceed() {
        return isProceed;
    }

    public void setProceed(boolean proceed) {
        isProceed = proceed;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public Long getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(Long viewedTime) {
        this.viewedTime = viewedTime;
    }
}
