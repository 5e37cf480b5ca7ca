/*
 * Pairs a failed-machine count with a list of BLMPrerequisitesBean entries. The count is a
 * separate value and is not derived from the size of the list.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class BLMPrerequisitesWrapperBean {

    private Long totalPrerequisitesFailedMachineCount;
    /**
     * Jackson reads and writes this list under the JSON name "prerequisites" instead of the field
     * name.
     */
    @JsonProperty("prerequisites")
    private ArrayList<BLMPrerequisitesBean> blmPrerequisitesBeans;

    public Long getTotalPrerequisitesFailedMachineCount() {
        return totalPrerequisitesFailedMachineCount;
    }

    public void setTotalPrerequisitesFailedMachineCount(Long totalPrerequisitesFailedMachineCount) {
        this.totalPrerequisitesFailedMachineCount = totalPrerequisitesFailedMachineCount;
    }

    public ArrayList<BLMPrerequisitesBean> getBlmPrerequisitesBeans() {
        return blmPrerequisitesBeans;
    }

    public void setBlmPrerequisitesBeans(ArrayList<BLMPrerequisitesBean> blmPrerequisitesBeans) {
        this.blmPrerequisitesBeans = blmPrerequisitesBeans;
    }
}
