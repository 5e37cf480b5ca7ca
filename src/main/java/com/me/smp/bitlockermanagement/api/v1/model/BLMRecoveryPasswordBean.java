package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A request to reveal one recovery key: the key's id and computer, and the password of the
 * signed-in user, which is checked again before the key is shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BLMRecoveryPasswordBean {

    private Long id;
    private Long resourceId;
    private String computer;
    /**
     * The JSON name here is "auditEnabled", while the key beans use "audit". With ignoreUnknown, a
     * request that sends "audit" is accepted and the value is dropped, leaving this field null.
     */
    private Boolean auditEnabled;
    private Integer resourceStatus;
    /**
     * Holds the password exactly as it arrived in the request body. It stays in this object for as
     * long as the bean is referenced.
     */
    private String password;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getComputer() {
        return computer;
    }

    public void setComputer(String computer) {
        this.computer = computer;
    }

    public Boolean getAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(Boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    public Integer getResourceStatus() {
        return resourceStatus;
    }

    public void setResourceStatus(Integer resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
