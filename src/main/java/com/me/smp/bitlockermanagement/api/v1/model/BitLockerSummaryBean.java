/*
 * Holds one drive's encryption summary in nullable boxed fields and converts it to and from a
 * java.util.Properties map. fetchProperties copies each field into a new Properties under a key
 * equal to the field name. Because Properties extends Hashtable, which throws NullPointerException
 * on a null value, every null is replaced with an empty string, zero or an empty list.
 * insertProperties reverses this by casting each entry back to the field's type with the same
 * defaults, so after it runs no field is null. The plain setters bypass these defaults and can
 * store null.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import java.util.ArrayList;
import java.util.Properties;

public class BitLockerSummaryBean {
    private String driveName;
    private Integer driveTypeId;
    private String driveType;
    private Double encPercentage;
    private Integer encryptionStatusId;
    private String encryptionStatus;
    private String autoUnlock;
    private String encryptionMethod;
    private String encryptionLevel;
    private String lockStatus;
    private String driveSizeWithUnit;
    private String protectionStatus;
    /**
     * Raw list, so its element type is not checked here; it is passed through both property
     * methods and the getter by reference.
     */
    private ArrayList keyProtector;
    private Long driveId;

    /**
     * Raw list handled like keyProtector, with an empty list as its default in both property
     * methods.
     */
    private ArrayList keyProtectorIds;

    /**
     * Returns a fresh Properties on each call, but the two lists are put in by reference, so
     * changing a list taken from the result also changes this bean's list.
     */
    public Properties fetchProperties(){
        Properties properties=new Properties();

        
        properties.put("driveName",(this.driveName != null)?this.driveName:"");
        // The numeric defaults autobox to the types insertProperties casts back to: 0 becomes
        // Integer, 0.0 becomes Double and 0L becomes Long. For example, a null driveTypeId is
        // stored as Integer 0 and reads back as 0 rather than null.
        properties.put("driveTypeId",(this.driveTypeId != null)?this.driveTypeId:0);
        properties.put("driveType",(this.driveType != null)?this.driveType:"");
        properties.put("encPercentage",(this.encPercentage != null)?this.encPercentage:0.0);
        properties.put("encryptionStatusId",(this.encryptionStatusId != null)?this.encryptionStatusId:0);
        properties.put("encryptionStatus",(this.encryptionStatus != null)?this.encryptionStatus:"");
        properties.put("autoUnlock",(this.autoUnlock != null)?this.autoUnlock:"");
        properties.put("encryptionMethod",(this.encryptionMethod != null)?this.encryptionMethod:"");
        properties.put("encryptionLevel",(this.encryptionLevel != null)?this.encryptionLevel:"");
        properties.put("lockStatus",(this.lockStatus != null)?this.lockStatus:"");
        properties.put("driveSizeWithUnit",(this.driveSizeWithUnit != null)?this.driveSizeWithUnit:"");
        properties.put("protectionStatus",(this.protectionStatus != null)?this.protectionStatus:"");
        properties.put("keyProtector",(this.keyProtector != null)?this.keyProtector : new ArrayList<>());
        properties.put("driveId",(this.driveId != null)?this.driveId:0L);
        properties.put("keyProtectorIds",(this.keyProtectorIds != null)?this.keyProtectorIds:new ArrayList<>());
        

        return properties;
      }

    /**
     * Overwrites every field. A key that is absent or maps to null resets its field to the default
     * rather than keeping the old value. A value of another type fails at the cast with
     * ClassCastException, for example an Integer stored under driveId, which needs a Long. A null
     * argument throws NullPointerException on the first get.
     */
    public void insertProperties(Properties properties){
        
        this.driveName = (properties.get("driveName") != null)? (String) properties.get("driveName") : "";
        this.driveTypeId = (properties.get("driveTypeId") != null)? (Integer) properties.get("driveTypeId") : 0;
        this.driveType = (properties.get("driveType") != null)? (String) properties.get("driveType") : "";
        this.encPercentage = (properties.get("encPercentage") != null)? (Double) properties.get("encPercentage") : 0.0;
        this.encryptionStatusId = (properties.get("encryptionStatusId") != null)? (Integer) properties.get("encryptionStatusId") : 0;
        this.encryptionStatus = (properties.get("encryptionStatus")!= null)?(String) properties.get("encryptionStatus") : "";
        this.autoUnlock = (properties.get("autoUnlock") != null)? (String) properties.get("autoUnlock"): "";
        this.encryptionMethod = (properties.get("encryptionMethod") != null)? (String) properties.get("encryptionMethod") : "";
        this.encryptionLevel = (properties.get("encryptionLevel") != null)? (String)properties.get("encryptionLevel") : "";
        this.lockStatus = (properties.get("lockStatus") != null)?(String) properties.get("lockStatus") : "";
        this.driveSizeWithUnit = (properties.get("driveSizeWithUnit") != null)?(String) properties.get("driveSizeWithUnit") : "";
        this.protectionStatus = (properties.get("protectionStatus") != null)?(String) properties.get("protectionStatus") : "";
        // The unchecked raw cast keeps the caller's list object itself, and its elements are not
        // checked.
        this.keyProtector = (properties.get("keyProtector") != null)?(ArrayList) properties.get("keyProtector") : new ArrayList<>();
        this.driveId = (properties.get("driveId") != null)?(Long) properties.get("driveId") : 0L;
        this.keyProtectorIds = (properties.get("keyProtectorIds") != null)?(ArrayList) properties.get("keyProtectorIds") : new ArrayList<>();
        

    }
    
    public String getDriveName() {
        return driveName;
    }

    public void setDriveName(String driveName) {
        this.driveName = driveName;
    }

    public Integer getDriveTypeId() {
        return driveTypeId;
    }

    public void setDriveTypeId(Integer driveTypeId) {
        this.driveTypeId = driveTypeId;
    }

    public String getDriveType() {
        return driveType;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    public Double getEncPercentage() {
        return encPercentage;
    }

    public void setEncPercentage(Double encPercentage) {
        this.encPercentage = encPercentage;
    }

    public Integer getEncryptionStatusId() {
        return encryptionStatusId;
    }

    public void setEncryptionStatusId(Integer encryptionStatusId) {
        this.encryptionStatusId = encryptionStatusId;
    }

    public String getEncryptionStatus() {
        return encryptionStatus;
    }

    public void setEncryptionStatus(String encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    public String getAutoUnlock() {
        return autoUnlock;
    }

    public void setAutoUnlock(String autoUnlock) {
        this.autoUnlock = autoUnlock;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getEncryptionLevel() {
        return encryptionLevel;
    }

    public void setEncryptionLevel(String encryptionLevel) {
        this.encryptionLevel = encryptionLevel;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public ArrayList getKeyProtector() {
        return keyProtector;
    }

    public void setKeyProtector(ArrayList keyProtector) {
        this.keyProtector = keyProtector;
    }

    public Long getDriveId() {
        return driveId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public ArrayList getKeyProtectorIds() {
        return keyProtectorIds;
    }

    public void setKeyProtectorIds(ArrayList keyProtectorIds) {
        this.keyProtectorIds = keyProtectorIds;
    }

    public String getDriveSizeWithUnit() {
        return driveSizeWithUnit;
    }

    public void setDriveSizeWithUnit(String driveSizeWithUnit) {
        this.driveSizeWithUnit = driveSizeWithUnit;
    }

    public String getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.protectionStatus = protectionStatus;
    }
}
