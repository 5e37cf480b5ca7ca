/*
 * Wraps a list of CustomGroupBean objects so that Jackson reads and writes it under the JSON key
 * "customgroups" instead of the field name.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.smp.common.api.v1.model.CustomGroupBean;

import java.util.List;

public class CGNameWrapperBean {
    @JsonProperty("customgroups")
    private List<CustomGroupBean> cgroGroupBeanList;

    public List<CustomGroupBean> getCgroGroupBeanList() {
        return cgroGroupBeanList;
    }

    public void setCgroGroupBeanList(List<CustomGroupBean> cgroGroupBeanList) {
        this.cgroGroupBeanList = cgroGroupBeanList;
    }
}
