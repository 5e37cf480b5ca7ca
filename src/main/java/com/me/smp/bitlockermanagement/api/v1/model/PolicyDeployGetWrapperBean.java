/*
 * Wraps a list of PolicyStatusBean entries so that Jackson reads and writes it under the JSON key
 * "allpolicy".
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PolicyDeployGetWrapperBean {

    @JsonProperty("allpolicy")
    private List<PolicyStatusBean> policyStatusBeans;

    public List<PolicyStatusBean> getPolicyStatusBeans() {
        return policyStatusBeans;
    }

    public void setPolicyStatusBeans(List<PolicyStatusBean> policyStatusBeans) {
        this.policyStatusBeans = policyStatusBeans;
    }
}
