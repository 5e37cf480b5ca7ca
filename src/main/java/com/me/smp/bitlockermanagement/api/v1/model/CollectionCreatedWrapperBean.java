/*
 * Carries the collection ID and resource ID, which Jackson wraps in a single outer key,
 * "collection", ignoring unknown properties on input.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("collection")
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonIgnoreProperties(ignoreUnknown = true)

public class CollectionCreatedWrapperBean {

    /**
     * Fixes the JSON key on the field. resourceID takes its name from its getter and setter
     * instead.
     */
    @JsonProperty(value = "collectionID")
    private Long collectionID;

    private Long resourceID;
    
    public Long getCollectionID() {
        return collectionID;
    }

    public void setCollectionID(Long collectionID) {
        this.collectionID = collectionID;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }
    
}
