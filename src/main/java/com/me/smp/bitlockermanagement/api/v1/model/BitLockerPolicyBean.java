/*
 * Extends PolicyBean with BitLocker policy settings and converts them to and from a
 * java.util.Properties. fetchProperties starts from the base class's Properties and adds one key
 * per setting, using a 0, false, 1 or empty-list default for each null; it derives driveTypeID by
 * summing selectedDriveType. insertProperties hands the same Properties to the base setProperties,
 * then reads each key back with the same defaults. A fetch followed by an insert therefore
 * restores the settings, with nulls replaced by defaults and driveTypeID replaced by the sum.
 * setPolicy and setCreatedUserToPolicy fill base-class fields from another policy or from one user
 * ID.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.me.smp.common.api.v1.model.PolicyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Jackson reads and writes this bean as {"blmpolicy": {...}}, and properties the class does not
 * know are skipped instead of failing deserialization.
 */
@JsonTypeName(value = "blmpolicy")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitLockerPolicyBean extends PolicyBean {
    /**
     * Boxed types let each setting stay null until it is set. Only fetchProperties and
     * insertProperties substitute defaults for null.
     */
    private Integer action;
    /**
     * Set only by its setter or by insertProperties. fetchProperties does not read this field and
     * writes the sum of selectedDriveType under the driveTypeID key instead.
     */
    private Integer driveTypeID;
    /**
     * Stored as the caller's own list, not a copy; its elements are added together to form
     * driveTypeID.
     */
    private List<Integer> selectedDriveType;
    private Integer encryptionLevel;
    private Integer passwordGracePeriod;
    private Integer recoveryKeyExpiryPeriod;
    private Boolean isDomainControllerSyncEnabled;
    private Boolean isTPMWithPinEnabled;
    private Boolean isMachineWithoutTPMEnabled;
    private Boolean summaryRequest;
    private Boolean isRotationPeriodEnabled;
    /**
     * Kept apart from the base class's policyID, which setPolicy copies. This value travels under
     * its own bitLockerPolicyID key.
     */
    private Long bitLockerPolicyID;
    private Long withTPMkptID;
    private Long withoutTPMkptID;
    /**
     * These two IDs default to 1 rather than 0 when null, in both fetchProperties and
     * insertProperties.
     */
    private Long encryptWin10AndAboveId;
    private Long encryptWin8_1AndBelowId;
    private Boolean controlPanelRestricted;
    private Boolean enablePasswordEnforced;

    /**
     * Each value is replaced by a default when null because Properties extends Hashtable, whose
     * put throws NullPointerException on a null value. Numeric defaults keep the field's boxed
     * type. For example, with a Long field the literal 0 is promoted to long and boxed to Long, so
     * the (Long) casts in insertProperties succeed.
     */
    @Override
    public Properties fetchProperties() {
        Properties bitLockerPolicyProp = super.fetchProperties();
        bitLockerPolicyProp.put("action", action != null ? action : 0);
        // For example, selectedDriveType [1, 4] stores 5. A null list stores 0 without calling
        // getSumOfSelectedDriveType, which would throw on a null list.
        bitLockerPolicyProp.put("driveTypeID", selectedDriveType != null ? getSumOfSelectedDriveType() : 0);
        bitLockerPolicyProp.put("encryptionLevel", encryptionLevel != null ? encryptionLevel : 0);
        bitLockerPolicyProp.put("passwordGracePeriod", passwordGracePeriod != null ? passwordGracePeriod : 0);
        bitLockerPolicyProp.put("recoveryKeyExpiryPeriod", recoveryKeyExpiryPeriod != null ? recoveryKeyExpiryPeriod : 0);
        bitLockerPolicyProp.put("bitLockerPolicyID", bitLockerPolicyID != null ? bitLockerPolicyID : 0);
        bitLockerPolicyProp.put("withTPMkptID", withTPMkptID != null ? withTPMkptID : 0);
        bitLockerPolicyProp.put("withoutTPMkptID", withoutTPMkptID != null ? withoutTPMkptID : 0);
        // The list object itself is stored. insertProperties casts this value to ArrayList, so a
        // round trip requires the list to be an ArrayList.
        bitLockerPolicyProp.put("selectedDriveType", selectedDriveType != null ? selectedDriveType : new ArrayList<>());
        bitLockerPolicyProp.put("isDomainControllerSyncEnabled", isDomainControllerSyncEnabled != null ? isDomainControllerSyncEnabled : false);
        bitLockerPolicyProp.put("isTPMWithPinEnabled", isTPMWithPinEnabled != null ? isTPMWithPinEnabled : false);
        bitLockerPolicyProp.put("isMachineWithoutTPMEnabled", isMachineWithoutTPMEnabled != null ? isMachineWithoutTPMEnabled : false);
        bitLockerPolicyProp.put("summaryRequest", summaryRequest != null ? summaryRequest : false);
        bitLockerPolicyProp.put("isRotationPeriodEnabled", isRotationPeriodEnabled != null ? isRotationPeriodEnabled : false);
        bitLockerPolicyProp.put("encryptWin10AndAboveId",encryptWin10AndAboveId!=null?encryptWin10AndAboveId:1);
        bitLockerPolicyProp.put("encryptWin8_1AndBelowId",encryptWin8_1AndBelowId!=null?encryptWin8_1AndBelowId:1);
        bitLockerPolicyProp.put("controlPanelRestricted",controlPanelRestricted!=null?controlPanelRestricted:false);
        bitLockerPolicyProp.put("enablePasswordEnforced",enablePasswordEnforced!=null?enablePasswordEnforced:false);
        return bitLockerPolicyProp;
    }

    /**
     * Adds the elements by index and returns the total; an empty list gives 0. selectedDriveType
     * must be non-null and contain no null elements, since unboxing a null element throws
     * NullPointerException. fetchProperties checks the list for null before calling this method.
     */
    public Integer getSumOfSelectedDriveType(){
        Integer total=0;
        for(int i=0;i<selectedDriveType.size();i++){
            total+=selectedDriveType.get(i);
        }
        return total;
    }

    /**
     * Passes the Properties to the base class first, then reads each setting. Each stored value
     * must have the exact boxed type cast here (Integer, Long, Boolean or ArrayList), or the cast
     * throws ClassCastException. For example, an Integer under bitLockerPolicyID fails the (Long)
     * cast.
     */
    public void insertProperties(Properties bitLockerPolicyProp) {
        super.setProperties(bitLockerPolicyProp);
        this.action = bitLockerPolicyProp.get("action")!= null ? (Integer) bitLockerPolicyProp.get("action"): 0;
        // Restores the stored sum, while selectedDriveType is read separately from its own key.
        // Neither value is recomputed from the other here.
        this.driveTypeID = bitLockerPolicyProp.get("driveTypeID")!= null ?  (Integer) bitLockerPolicyProp.get("driveTypeID") : 0;
        this.encryptionLevel = bitLockerPolicyProp.get("encryptionLevel")!= null ? (Integer) bitLockerPolicyProp.get("encryptionLevel"): 0;
        this.passwordGracePeriod = bitLockerPolicyProp.get("passwordGracePeriod")!= null ? (Integer) bitLockerPolicyProp.get("passwordGracePeriod") : 0;
        this.recoveryKeyExpiryPeriod = bitLockerPolicyProp.get("recoveryKeyExpiryPeriod")!= null ? (Integer) bitLockerPolicyProp.get("recoveryKeyExpiryPeriod") : 0;
        // The fallback 0 becomes 0L through numeric promotion, which matches the Long field.
        this.bitLockerPolicyID = bitLockerPolicyProp.get("bitLockerPolicyID")!= null ? (Long) bitLockerPolicyProp.get("bitLockerPolicyID") : 0;
        // The raw ArrayList cast does not check element types. An element that is not an Integer
        // fails only later, when getSumOfSelectedDriveType reads it.
        this.selectedDriveType = bitLockerPolicyProp.get("selectedDriveType")!= null ? (ArrayList) bitLockerPolicyProp.get("selectedDriveType") : new ArrayList<>();
        this.isDomainControllerSyncEnabled = bitLockerPolicyProp.get("isDomainControllerSyncEnabled")!= null ? (Boolean) bitLockerPolicyProp.get("isDomainControllerSyncEnabled") : false;
        this.isTPMWithPinEnabled = bitLockerPolicyProp.get("isTPMWithPinEnabled")!= null ? (Boolean) bitLockerPolicyProp.get("isTPMWithPinEnabled") : false;
        this.isMachineWithoutTPMEnabled = bitLockerPolicyProp.get("isMachineWithoutTPMEnabled")!= null ? (Boolean) bitLockerPolicyProp.get("isMachineWithoutTPMEnabled") : false;
        this.summaryRequest = bitLockerPolicyProp.get("summaryRequest")!= null ? (Boolean) bitLockerPolicyProp.get("summaryRequest") : false;
        this.isRotationPeriodEnabled = bitLockerPolicyProp.get("isRotationPeriodEnabled")!= null ? (Boolean) bitLockerPolicyProp.get("isRotationPeriodEnabled") : false;
        this.withTPMkptID = bitLockerPolicyProp.get("withTPMkptID")!= null ? (Long) bitLockerPolicyProp.get("withTPMkptID") : 0;
        this.withoutTPMkptID = bitLockerPolicyProp.get("withoutTPMkptID")!= null ? (Long) bitLockerPolicyProp.get("withoutTPMkptID") : 0;
        // The fallback is 1, matching fetchProperties, so an absent key and a null field both end
        // as 1L.
        this.encryptWin10AndAboveId = bitLockerPolicyProp.get("encryptWin10AndAboveId")!= null ? (Long) bitLockerPolicyProp.get("encryptWin10AndAboveId") : 1;
        this.encryptWin8_1AndBelowId = bitLockerPolicyProp.get("encryptWin8_1AndBelowId")!= null ? (Long) bitLockerPolicyProp.get("encryptWin8_1AndBelowId") : 1;
        this.controlPanelRestricted = bitLockerPolicyProp.get("controlPanelRestricted")!= null ? (Boolean) bitLockerPolicyProp.get("controlPanelRestricted") : false;
        this.enablePasswordEnforced = bitLockerPolicyProp.get("enablePasswordEnforced")!= null ? (Boolean) bitLockerPolicyProp.get("enablePasswordEnforced") : false;
    }

    /**
     * Getters return the raw field, which may be null; only the Properties conversion applies
     * defaults.
     */
    public Boolean getSummaryRequest() {
        return summaryRequest;
    }

    public void setSummaryRequest(Boolean summaryRequest) {
        this.summaryRequest = summaryRequest;
    }

    public Long getBitLockerPolicyID() {
        return bitLockerPolicyID;
    }

    public void setBitLockerPolicyID(Long bitLockerPolicyID) {
        this.bitLockerPolicyID = bitLockerPolicyID;
    }

    public Boolean getTPMWithPinEnabled() {
        return isTPMWithPinEnabled;
    }

    public void setTPMWithPinEnabled(Boolean TPMWithPinEnabled) {
        isTPMWithPinEnabled = TPMWithPinEnabled;
    }

    /**
     * Sets both the created and the modified user ID in the base class to the one given user ID.
     */
    public void setCreatedUserToPolicy(Long userID) {
        super.setCreatedUserID(userID);
        super.setModifiedUserID(userID);
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Boolean getControlPanelRestricted() {
        return controlPanelRestricted;
    }

    public void setControlPanelRestricted(Boolean controlPanelRestricted) {
        this.controlPanelRestricted = controlPanelRestricted;
    }

    public Boolean getEnablePasswordEnforced() {
        return enablePasswordEnforced;
    }

    public void setEnablePasswordEnforced(Boolean enablePasswordEnforced) {
        this.enablePasswordEnforced = enablePasswordEnforced;
    }

    public Integer getDriveTypeID() {
        return driveTypeID;
    }

    public void setDriveTypeID(Integer driveTypeID) {
        this.driveTypeID = driveTypeID;
    }

    public Integer getEncryptionLevel() {
        return encryptionLevel;
    }

    public void setEncryptionLevel(Integer encryptionLevel) {
        this.encryptionLevel = encryptionLevel;
    }

    public Integer getPasswordGracePeriod() {
        return passwordGracePeriod;
    }

    public void setPasswordGracePeriod(Integer passwordGracePeriod) {
        this.passwordGracePeriod = passwordGracePeriod;
    }

    public Integer getRecoveryKeyExpiryPeriod() {
        return recoveryKeyExpiryPeriod;
    }

    public void setRecoveryKeyExpiryPeriod(Integer recoveryKeyExpiryPeriod) {
        this.recoveryKeyExpiryPeriod = recoveryKeyExpiryPeriod;
    }

    public Boolean getDomainControllerSyncEnabled() {
        return isDomainControllerSyncEnabled;
    }

    public void setDomainControllerSyncEnabled(Boolean domainControllerSyncEnabled) {
        isDomainControllerSyncEnabled = domainControllerSyncEnabled;
    }

    public Boolean getMachineWithoutTPMEnabled() {
        return isMachineWithoutTPMEnabled;
    }

    public void setMachineWithoutTPMEnabled(Boolean machineWithoutTPMEnabled) {
        isMachineWithoutTPMEnabled = machineWithoutTPMEnabled;
    }

    /**
     * Copies fourteen base PolicyBean values from the given non-null policy through its getters.
     * The BitLocker settings of this bean are left unchanged.
     */
    public void setPolicy(PolicyBean policy) {

        super.setAutorunEnabled(policy.getAutorunEnabled());
        super.setDescription(policy.getDescription());
        super.setMultiConfigurationEnabled(policy.getMultiConfigurationEnabled());
        super.setPolicyID(policy.getPolicyID());
        super.setPolicyName(policy.getPolicyName());
        super.setActionType(policy.getActionType());
        super.setPlatformID(policy.getPlatformID());
        super.setCreatedTime(policy.getCreatedTime());
        super.setModifiedTime(policy.getModifiedTime());
        super.setPolicyType(policy.getPolicyType());
        super.setCreatedUser(policy.getCreatedUser());
        super.setCreatedUserID(policy.getCreatedUserID());
        super.setModifiedUser(policy.getModifiedUser());
        super.setModifiedUserID(policy.getModifiedUserID());
    }

    /**
     * Returns the stored list itself, which is null unless it was set or restored by
     * insertProperties.
     */
    public List<Integer> getSelectedDriveType() {
        return selectedDriveType;
    }

    public void setSelectedDriveType(List<Integer> selectedDriveType) {
        this.selectedDriveType = selectedDriveType;
    }

    public Boolean getRotationPeriodEnabled() {
        return isRotationPeriodEnabled;
    }

    public void setRotationPeriodEnabled(Boolean rotationPeriodEnabled) {
        isRotationPeriodEnabled = rotationPeriodEnabled;
    }

    public Long getEncryptWin10AndAboveId() {
        return encryptWin10AndAboveId;
    }

    public void setEncryptWin10AndAboveId(Long encryptWin10AndAboveId) {
        this.encryptWin10AndAboveId = encryptWin10AndAboveId;
    }

    public Long getEncryptWin8_1AndBelowId() {
        return encryptWin8_1AndBelowId;
    }

    public void setEncryptWin8_1AndBelowId(Long encryptWin8_1AndBelowId) {
        this.encryptWin8_1AndBelowId = encryptWin8_1AndBelowId;
    }

    public Long getWithTPMkptID() {
        return withTPMkptID;
    }

    public void setWithTPMkptID(Long withTPMkptID) {
        this.withTPMkptID = withTPMkptID;
    }

    public Long getWithoutTPMkptID() {
        return withoutTPMkptID;
    }

    public void setWithoutTPMkptID(Long withoutTPMkptID) {
        this.withoutTPMkptID = withoutTPMkptID;
    }
}
