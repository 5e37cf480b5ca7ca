/*
 * Holds a resource ID with its resource name and domain name, and converts them to and from a
 * HashMap keyed "resourceID", "resourceName" and "domainName". fetchMap and fillDataFromMap use
 * the same keys and the same defaults: 0 for the ID and an empty string for each name. A bean
 * therefore survives a map round trip, with nulls turned into those defaults.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.HashMap;

/**
 * get resourceName with domainName
 */
public class BLMResourceNameBean {

    private Long resourceID;
    private String resourceName;
    private String domainName;

    public BLMResourceNameBean(){

    }

    public BLMResourceNameBean(Long resourceID, String resourceName, String domainName){
        this.resourceID=resourceID;
        this.resourceName=resourceName;
        this.domainName=domainName;
    }

    public Long getResourceID() {
        return resourceID;
    }

    public void setResourceID(Long resourceID) {
        this.resourceID = resourceID;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * A null map leaves the bean unchanged, and a missing key sets that field's default. The ID
     * value must be a Long, or the cast throws ClassCastException.
     */
    public void fillDataFromMap(HashMap<String,Object> properties){
        if (properties!=null){
            this.resourceID = properties.get("resourceID")!= null ? (Long) properties.get("resourceID") : 0;
            this.resourceName = properties.get("resourceName")!= null ? (String) properties.get("resourceName") : "";
            this.domainName = properties.get("domainName")!= null ? (String) properties.get("domainName") : "";
        }
    }

    public HashMap<String,Object> fetchMap(){
        HashMap<String,Object> properties = new HashMap<>();
        // The conditional promotes 0 to long, so a null ID is stored as Long 0, which
        // fillDataFromMap can cast back.
        properties.put("resourceID",resourceID != null ? resourceID : 0) ;
        properties.put("resourceName",resourceName != null ? resourceName : "");
        properties.put("domainName",domainName != null ? domainName : "") ;
        return properties;
    }
}
