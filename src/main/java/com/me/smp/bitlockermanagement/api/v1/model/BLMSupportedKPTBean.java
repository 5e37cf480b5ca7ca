/*
 * Holds a kptID, protectorName and description, and converts them to and from a HashMap that uses
 * those names as keys. Only description has a getter and setter. kptID and protectorName are set
 * by the constructor or by fillDataFromMap, and are read out only through fetchMap.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.HashMap;

/**
 * supported KPT info
 */
public class BLMSupportedKPTBean {
    private Long kptID;
    private String protectorName;
    private String description;

    public BLMSupportedKPTBean(){

    }

    public BLMSupportedKPTBean(Long kptID,String protectorName,String description){
        this.kptID=kptID;
        this.protectorName=protectorName;
        this.description=description;
    }

    /**
     * A null map changes nothing. A missing key sets 0 for kptID and an empty string for the text
     * fields. A kptID stored as anything but a Long fails the cast.
     */
    public void fillDataFromMap(HashMap<String,Object> properties){
        if (properties!=null){
            this.kptID = properties.get("kptID")!= null ? (Long) properties.get("kptID") : 0;
            this.protectorName = properties.get("protectorName")!= null ? (String) properties.get("protectorName") : "";
            this.description = properties.get("description")!= null ? (String) properties.get("description") : "";
        }
    }

    public HashMap<String,Object> fetchMap(){
        HashMap<String,Object> properties = new HashMap<>();
        // A null kptID is stored as Long 0 through numeric promotion, which matches the Long cast
        // in fillDataFromMap.
        properties.put("kptID",this.kptID != null ? this.kptID : 0) ;
        properties.put("protectorName",this.protectorName != null ? this.protectorName : "");
        properties.put("description",this.description != null ? this.description : "");
        return properties;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
