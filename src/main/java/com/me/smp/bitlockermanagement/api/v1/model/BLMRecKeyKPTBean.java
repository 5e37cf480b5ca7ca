package com.me.smp.bitlockermanagement.api.v1.model;

/**
 * One key protector of a drive: the recovery key's id (the audit row's id when audit is true)
 * and its key protector id.
 */
public class BLMRecKeyKPTBean {

    private Long kptID;
    private String key;
    /**
     * Null unless set, so read it with Boolean.TRUE.equals to count a missing value as false. When
     * true, kptID names the audit row rather than the live key.
     */
    private Boolean audit;
    private Long createdTime;
    private Long modifiedTime;

    public Long getKptID() {
        return kptID;
    }

    public void setKptID(Long kptID) {
        this.kptID = kptID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
