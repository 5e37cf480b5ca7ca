/*
 * Supplies the choices shown in named lite filters of the BitLocker views. fetchValuesForFilter
 * picks a builder by filter name and wraps the returned value/label pairs in a LiteFilter with a
 * localized title. Most builders list fixed codes with I18N labels. The encryption method and
 * encryption status lists are read from BitLockerDataProvider maps. An unknown name or any
 * exception yields the name-only LiteFilter; the user and parameter map are not read.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.i18n.I18N;
import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.common.api.v1.model.LiteFilterValue;
import com.me.ems.framework.common.api.v1.service.LiteFilterFetchValue;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;

public class BLMLiteFilterFetchValue implements LiteFilterFetchValue {

    /**
     * Used with sourceMethod to prefix the log line written when a filter fails.
     */
    private static String sourceClass = com.me.smp.bitlockermanagement.core.webclient.BLMLiteFilterFetchValue.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");


    @Override
    public LiteFilter fetchValuesForFilter(String filterName, User dcUser, MultivaluedMap paramMap) {
        String sourceMethod = "fetchValuesForFilter";
        try {
            // A null filterName makes the String switch throw a NullPointerException. The catch
            // below handles it like any other failure.
            switch (filterName) {
                case "blmPolicyStatus": {
                    List<LiteFilterValue> policyStatusFilterList = fetchPolicyStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), policyStatusFilterList);
                }

                case "protectionStatus": {
                    List<LiteFilterValue> protectionStatusFilterList = fetchProtectionStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.PROTECTION_STATUS"), protectionStatusFilterList);
                }

                case "encryptionStatus": {
                    List<LiteFilterValue> conversionStatusFilterList = fetchConversionStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.ENCRYPTION_STATUS"), conversionStatusFilterList);
                }

                case "encryptionMethod": {
                    List<LiteFilterValue> encMethodFilterList = fetchEncMethodFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.ENCRYPTION_METHOD"), encMethodFilterList);
                }

                case "lockStatus": {
                    List<LiteFilterValue> lockStatusFilterList = fetchLockStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.LOCK_STATUS"), lockStatusFilterList);
                }

                // tpmEnabled, tpmActivated and tpmOwned share the same true/false list, and only
                // their titles differ. A value picked in one filter is therefore the string "true"
                // or "false".
                case "tpmEnabled": {
                    List<LiteFilterValue> tpmEnableFilterList = fetchTPMFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.ENABLED"), tpmEnableFilterList);
                }

                case "tpmActivated": {
                    List<LiteFilterValue> tpmActivacteFilterList = fetchTPMFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.activated"), tpmActivacteFilterList);
                }

                case "tpmOwned": {
                    List<LiteFilterValue> tpmOwnedFilterList = fetchTPMFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.OWNED"), tpmOwnedFilterList);
                }

                // Values are the strings withPolicy and withOutPolicy, not numeric codes.
                case "managedComputers": {
                    List<LiteFilterValue> compManagedFilterList = compManagedStatus();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.all_computers"), compManagedFilterList);
                }

                case "tpmAvailable": {
                    List<LiteFilterValue> tpmAvailableFilterList = fetchTPMavailableFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("blm.TPM_AVAILABLE"), tpmAvailableFilterList);
                }

                case "encStatus": {
                    List<LiteFilterValue> encStatusFilterList = fetchManagedEncStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.views.ENCRYPTION_STATUS"), encStatusFilterList);
                }

                // "blmAvailable" offers "true"/"false", the values the availability report compares.
                // "bitlockerAvailable" uses a different mapping: 0 available, 1 unavailable, 2
                // unknown. Keep each filter tied to its own codes.
                case "blmAvailable": {
                    List<LiteFilterValue> blmAvailableFilterList = fetchTPMFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.BITLOCKER_AVAILABILITY"), blmAvailableFilterList);
                }

                case "bitlockerAvailable": {
                    List<LiteFilterValue> blmAvailabilityFilterList = fetchBLMAvailabilityFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("dc.blm.BITLOCKER_AVAILABILITY"), blmAvailabilityFilterList);
                }
                case "prerequisiteStatus": {
                    List<LiteFilterValue> prerequisiteStatusFilterList = fetchPrerequisiteStatusFilter();
                    return new LiteFilter(filterName, filterName, I18N.getMsg("blm.PREREQUISITE_STATUS"), prerequisiteStatusFilterList);
                }
                // Its values 0 and 1 match the "0" and "1" deploymentStatus cases that add the
                // HAVING clause in BLMDynamicCGSystemGroupAction. The "all" value that skips that
                // clause is not offered here.
                case "deploymentStatus": {
                        List<LiteFilterValue> deploymentStatusFilterList = deploymentStatusFilter();
                        return new LiteFilter(filterName, filterName, I18N.getMsg("dc.common.STATUS"), deploymentStatusFilterList);
                    }
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ")
                    .append(" Exception while fetching values for Filter: ").append(filterName).toString(), e);
        }

        // Reached for any name not in the switch and after any exception, so callers always get a
        // non-null LiteFilter.
        return new LiteFilter(filterName);
    }
    
    /**
     * The codes are passed as ints: 0 is yet to apply and 1 is applied successfully.
     */
    private List<LiteFilterValue> deploymentStatusFilter() throws Exception {
    	List<LiteFilterValue> deploymentStatusFilterList = new ArrayList<>();
        deploymentStatusFilterList.add(new LiteFilterValue(0, I18N.getMsg("blm.yet_to_apply")));
        deploymentStatusFilterList.add(new LiteFilterValue(1,I18N.getMsg("blm.applied_success")));
        return deploymentStatusFilterList;
    }

    /**
     * The map's integer keys become string values, and its values are used as message keys for the
     * labels.
     */
    private List<LiteFilterValue> fetchAuthStatusStatusFilter() throws Exception {
        List<LiteFilterValue> authStatusFilter = new ArrayList<>();
        HashMap<Integer, String> authStatus = new BitLockerDataProvider().getAuthenticationMethods();
        for (Map.Entry<Integer, String> entry : authStatus.entrySet()) {
            authStatusFilter.add(new LiteFilterValue(entry.getKey().toString(), I18N.getMsg(entry.getValue())));
        }
        return authStatusFilter;
    }

    /**
     * The values are status names such as FullyEncrypted rather than numeric codes, so they must
     * match the names the view compares.
     */
    private List<LiteFilterValue> fetchManagedEncStatusFilter() throws Exception {
        List<LiteFilterValue> managedEncStatusFilter = new ArrayList<>();
        managedEncStatusFilter.add(new LiteFilterValue("FullyEncrypted", I18N.getMsg("blm.status.fully_encrypted")));
        managedEncStatusFilter.add(new LiteFilterValue("FullyDecrypted", I18N.getMsg("blm.status.fully_decrypted")));
        managedEncStatusFilter.add(new LiteFilterValue("PartiallyEncrypted", I18N.getMsg("blm.status.partially_encrypted")));
        managedEncStatusFilter.add(new LiteFilterValue("EncryptionInprogress", I18N.getMsg("blm.status.encryption_inprogress")));
        managedEncStatusFilter.add(new LiteFilterValue("DecryptionInprogress", I18N.getMsg("blm.status.decryption_inprogress")));
        managedEncStatusFilter.add(new LiteFilterValue("Unknown", I18N.getMsg("dc.common.UNKNOWN")));
        return managedEncStatusFilter;
    }

    private List<LiteFilterValue> compManagedStatus() throws Exception {
        List<LiteFilterValue> compManagedStatus = new ArrayList<>();
        compManagedStatus.add(new LiteFilterValue("withPolicy", I18N.getMsg("blm.computer_with_policy")));
        compManagedStatus.add(new LiteFilterValue("withOutPolicy", I18N.getMsg("blm.computer_without_policy")));
        return compManagedStatus;
    }

    /**
     * Shared by the three TPM filters and blmAvailable. The option order is fixed: "true" labelled
     * Yes, then "false" labelled No.
     */
    private List<LiteFilterValue> fetchTPMFilter() throws Exception {
        List<LiteFilterValue> tpmFilter = new ArrayList<>();
        tpmFilter.add(new LiteFilterValue("true", I18N.getMsg("dc.common.YES")));
        tpmFilter.add(new LiteFilterValue("false", I18N.getMsg("dc.common.NO")));
        return tpmFilter;
    }

     /**
      * The TPM availability codes are 1 available, 2 unavailable and 0 unknown. Here 0 means
      * unknown, unlike in the BitLocker availability list.
      */
     private List<LiteFilterValue> fetchTPMavailableFilter() throws Exception {
        List<LiteFilterValue> tpmFilter = new ArrayList<>();
        tpmFilter.add(new LiteFilterValue("1", I18N.getMsg("dc.common.AVAILABLE")));
        tpmFilter.add(new LiteFilterValue("2", I18N.getMsg("blm.unavailable")));
        tpmFilter.add(new LiteFilterValue("0", I18N.getMsg("dc.common.UNKNOWN")));
        return tpmFilter;
    }

    private List<LiteFilterValue> fetchBLMAvailabilityFilter() throws Exception {
        List<LiteFilterValue> blmFilter = new ArrayList<>();
        blmFilter.add(new LiteFilterValue("0", I18N.getMsg("dc.common.AVAILABLE")));
        blmFilter.add(new LiteFilterValue("1", I18N.getMsg("blm.unavailable")));
        blmFilter.add(new LiteFilterValue("2", I18N.getMsg("dc.common.UNKNOWN")));
        return blmFilter;
    }

    /**
     * Both the id and the message key of each option come from the LockStatus enum, so changing a
     * constant there changes this filter.
     */
    private List<LiteFilterValue> fetchLockStatusFilter() throws Exception {
        List<LiteFilterValue> lockStatusList = new ArrayList<>();
        lockStatusList.add(new LiteFilterValue(BLMDataDictConstants.LockStatus.LOCKED.getLockStatusId(), I18N.getMsg(BLMDataDictConstants.LockStatus.LOCKED.getLockStatusI18N())));
        lockStatusList.add(new LiteFilterValue(BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusId(), I18N.getMsg(BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusI18N())));
        return lockStatusList;
    }

    /**
     * The labels are used exactly as the map holds them, without I18N.getMsg. The option order
     * follows HashMap iteration, not any code order.
     */
    private List<LiteFilterValue> fetchEncMethodFilter() throws Exception {
        List<LiteFilterValue> encMethodList = new ArrayList<>();
        HashMap<Integer, String> encMethodMap = new BitLockerDataProvider().getEncryptionMethod();
        for (Map.Entry<Integer, String> entry : encMethodMap.entrySet()) {
            encMethodList.add(new LiteFilterValue(entry.getKey().toString(), entry.getValue()));
        }
        return encMethodList;
    }

    /**
     * The policy status codes are 0 draft, 1 yet to publish, 2 published and 5 declined; 3 and 4
     * are not offered. Code 2 is the status that the custom group query requires of policies.
     */
    private List<LiteFilterValue> fetchPolicyStatusFilter() throws Exception {
        List<LiteFilterValue> policyStatusList = new ArrayList<>();
        policyStatusList.add(new LiteFilterValue(0, I18N.getMsg("blm.status.draft")));
        policyStatusList.add(new LiteFilterValue(1, I18N.getMsg("blm.yet_to_publish")));
        policyStatusList.add(new LiteFilterValue(2, I18N.getMsg("blm.status.publish")));
        policyStatusList.add(new LiteFilterValue(5, I18N.getMsg("dc.common.DECLINED")));
        return policyStatusList;
    }

    /**
     * The ids come from the ProtectionStatus enum. The labels reuse the generic enabled, disabled
     * and unknown messages rather than protection-specific keys.
     */
    private List<LiteFilterValue> fetchProtectionStatusFilter() throws Exception {
        List<LiteFilterValue> protectionStatusList = new ArrayList<>();
        protectionStatusList.add(new LiteFilterValue(BLMDataDictConstants.ProtectionStatus.PROTECTED.getProtectionStatusId(), I18N.getMsg("dc.common.ENABLED")));
        protectionStatusList.add(new LiteFilterValue(BLMDataDictConstants.ProtectionStatus.UNPROTECTED.getProtectionStatusId(), I18N.getMsg("dc.common.Disabled")));
        protectionStatusList.add(new LiteFilterValue(BLMDataDictConstants.ProtectionStatus.UNKNOWN.getProtectionStatusId(), I18N.getMsg("dc.common.UNKNOWN")));
        return protectionStatusList;
    }


    /**
     * The keys of the encryption status map become string values, and the map's values are looked
     * up as message keys. For example, an entry with key 1 gives the value "1" with that entry's
     * translated label.
     */
    private List<LiteFilterValue> fetchConversionStatusFilter() throws Exception {
        List<LiteFilterValue> conversionStatusList = new ArrayList<>();
        HashMap<Integer, String> encStatusMap = new BitLockerDataProvider().getEncryptionStatus();
        for (Map.Entry<Integer, String> entry : encStatusMap.entrySet()) {
            conversionStatusList.add(new LiteFilterValue(entry.getKey().toString(), I18N.getMsg(entry.getValue())));
        }
        return conversionStatusList;
    }

    /**
     * The prerequisite codes are 1 passed, 2 failed and 0 unknown, listed with unknown last.
     */
    private List<LiteFilterValue> fetchPrerequisiteStatusFilter() throws Exception {
        List<LiteFilterValue> blmFilter = new ArrayList<>();
        blmFilter.add(new LiteFilterValue("1", I18N.getMsg("blm.status.prerequisites.passed")));
        blmFilter.add(new LiteFilterValue("2", I18N.getMsg("blm.status.prerequisites.failed")));
        blmFilter.add(new LiteFilterValue("0", I18N.getMsg("dc.common.UNKNOWN")));
        return blmFilter;
    }
}
