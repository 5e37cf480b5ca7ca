/*
 * Pairs a key protector ID with its recovery key string. Either constructor leaves both fields
 * open to the setters afterwards.
 */
package com.me.smp.bitlockermanagement.api.v1.model;

public class BLMRecoveryKeyBean {

    private String keyProtectorId;
    private String recoveryKey;

    public BLMRecoveryKeyBean(){

    }

    /**
     * Assigns through the setters rather than directly to the fields, so anything later added to
     * those setters also applies here.
     */
    public BLMRecoveryKeyBean(String keyProtectorId,String recoveryKey){
        this.setKeyProtectorId(keyProtectorId);
        this.setRecoveryKey(recoveryKey);
    }

    public String getKeyProtectorId() {
        return keyProtectorId;
    }

    public void setKeyProtectorId(String keyProtectorId) {
        this.keyProtectorId = keyProtectorId;
    }

    public String getRecoveryKey() {
        return recoveryKey;
    }

    public void setRecoveryKey(String recoveryKey) {
        this.recoveryKey = recoveryKey;
    }
}
