/*
 * Holds a policy's ID, name and status. It can be filled through setters, either constructor, or a
 * Properties map.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.Properties;

public class PolicyStatusBean {
    private Long policyID;
    private String policyName;
    private Boolean status;

    /**
     * A null argument leaves all fields unchanged. Otherwise each field is overwritten, with
     * missing keys giving 0L, "" and false. For example, a map holding only policyID 5L yields
     * policyID 5, policyName "" and status false. policyName accepts any type through toString,
     * while policyID must be a Long and status a Boolean, or the cast throws ClassCastException.
     */
    public void setProperties(Properties prop){
        if (prop !=null){
            this.policyID  = (prop.get("policyID") != null)?(Long) prop.get("policyID"):0L;
            this.policyName = (prop.get("policyName") != null)?prop.get("policyName").toString():"";
            this.status = (prop.get("status") != null)?(Boolean) prop.get("status"):false;
        }
    }

    public Long getPolicyID() {
        return policyID;
    }

    public void setPolicyID(Long policyID) {
        this.policyID = policyID;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public PolicyStatusBean(){

    }
    /**
     * Leaves status null, unlike setProperties, which defaults it to false.
     */
    public PolicyStatusBean(Long policyID,String policyName){
        this.policyID = policyID;
        this.policyName = policyName;
    }
}
