/*
 * Holds a list of IDs that is converted to Long values when it is set. Jackson reads and writes it
 * wrapped as {"selectedIds": {"ids": [...]}} and ignores unknown properties.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

@JsonTypeName(value = "selectedIds")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BLMPolicyList {

    private List ids;

    public List<Long> getIds() {return ids;}

    /**
     * Each element is converted through its string form, so [3, "7"] becomes [3L, 7L]. A null list
     * or a non-numeric element throws an exception.
     */
    public void setIds(List ids) {
        this.ids = stringToLong(ids);
    }


    private List stringToLong(List ids){
        List<Long> policyIds = new ArrayList<>();
        for (Object id : ids) {
            policyIds.add(new Long(id+""));
        }
        return policyIds;
    }
}
