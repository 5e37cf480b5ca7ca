/*
 * Holds one recovery-key lookup result as a plain mutable record. Every field is a boxed type
 * whose getter returns exactly what its setter stored, so any field that was never set reads back
 * as null. Nothing here checks that the fields agree with each other, so audit has to be read
 * before id can be taken as a key's id.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

/**
 * One recovery key found by its key protector id, with its drive and computer; audit is true
 * for an archived key, whose id is then the audit row's id.
 */
public class BLMKeyProtectorIdBean {

    /**
     * The same Long can point at either of two tables, and only the audit flag tells a caller
     * which one.
     */
    private Long id;
    private String key;
    private Long resourceId;
    private String name;
    private String friendlyName;
    /**
     * resourceStatus is an integer code passed through unchanged; this class does not define or
     * check its values.
     */
    private Integer resourceStatus;
    private String driveId;
    private String driveName;
    private String volumeId;
    /**
     * Boxed Boolean: unboxing it directly, as in if (getAudit()), throws NullPointerException when
     * it was never set, so Boolean.TRUE.equals(getAudit()) is the null-proof test.
     */
    private Boolean audit;
    /**
     * Both times are stored as given with no unit conversion, and either may be null.
     */
    private Long createdTime;
    private Long modifiedTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public Integer getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(Integer resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public Boolean getAudit() {
        return audit;
    }

    public void setAudit(Boolean audit) {
        this.audit = audit;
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
