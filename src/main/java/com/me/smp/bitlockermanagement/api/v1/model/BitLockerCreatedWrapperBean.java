package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The id of the BitLocker policy that was created, updated or renamed.
 */
public class BitLockerCreatedWrapperBean {

    /**
     * Fixes the JSON name, so renaming the field or its accessors does not change what clients
     * receive.
     */
    @JsonProperty("policyID")
    private Long policyID;

    public Long getPolicyID() {
        return policyID;
    }

    public void setPolicyID(Long policyID) {
        this.policyID = policyID;
    }
}
