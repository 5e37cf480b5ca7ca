/*
 * Carries one group ID and one policy ID together as nullable Long values, read and written
 * through plain getters and setters.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

public class BLMGroupPolicyBean {

    private Long groupID;
    private Long policyID;

    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public Long getPolicyID() {
        return policyID;
    }

    public void setPolicyID(Long policyID) {
        this.policyID = policyID;
    }
}
