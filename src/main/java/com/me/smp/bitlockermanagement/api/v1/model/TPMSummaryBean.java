/*
 * A mutable holder for one TPM's ID, manufacturer name, spec version and availability. Every field
 * starts as null and has no validation.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

public class TPMSummaryBean {
  private Long tpmId;
  private String manufacturerName;
  private String specVersion;
  /**
   * Availability is kept as a String rather than a boolean. Tools that derive names from getters
   * see the property as "isAvaliable".
   */
  private String isAvaliable;

  public Long getTpmId() {
      return tpmId;
  }
  
  public void setTpmId(Long tpmId) {
      this.tpmId = tpmId;
  }

  public String getManufacturerName() {
      return manufacturerName;
  }

  public void setManufacturerName(String manufacturerName) {
      this.manufacturerName = manufacturerName;
  }

  public String getSpecVersion() {
      return specVersion;
  }

  public void setSpecVersion(String specVersion) {
      this.specVersion = specVersion;
  }

  public String getIsAvaliable() {
      return isAvaliable;
  }

  public void setIsAvaliable(String isAvaliable) {
      this.isAvaliable = isAvaliable;
  }
}
