// Stand-in for the host's REST answer carrying the id of what was created or changed.
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreatedWrapperBean {
    @JsonProperty("id")
    private Long iD;

    public Long getiD() {
        return iD;
    }

    public void setiD(Long iD) {
        this.iD = iD;
    }
}
