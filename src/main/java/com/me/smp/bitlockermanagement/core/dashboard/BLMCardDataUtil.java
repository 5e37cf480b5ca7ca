/*
 * Builds the JSON for one dashboard summary card. The method reads the customer and technician ids
 * from the given Properties and chooses labels, links and an icon by card name. It asks
 * BitLockerDataProvider for the count, then always writes the same nine fields, translating both
 * text keys through I18N. Data errors are logged and turn the count into 0 instead of failing the
 * card.
 */
package com.me.smp.bitlockermanagement.core.dashboard;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class BLMCardDataUtil {
    private static final String SOURCE_CLASS = BLMCardDataUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger("DashboardLogger");

    /**
     * Expects countProperties to hold Long values under "custId" and "techId". A value of another
     * type throws ClassCastException inside the try; the catch logs it, count stays 0, and name,
     * texts, links and icon all stay null.
     */
    public JSONObject getComputerDataForTopSummaryCountCard(Properties countProperties, String cardName) throws Exception {
        String sourceMethod = "getComputerDataForMultiLinkCountCard";
        JSONObject resultObj = new JSONObject();
        Long count = 0L;
        String name = null;
        String primaryText = null;
        String primaryLink = null;
        String secondaryText = null;
        String secondaryLink = null;
        Boolean action = null;
        String iconId = null;
        LOGGER.logp(Level.INFO,SOURCE_CLASS,sourceMethod, "invoked");
        try {
            BitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            Long customerID = (Long) countProperties.get("custId");
            Long loginID = (Long) countProperties.get("techId");
            // action defaults to TRUE for every card. Only the AvailableForEncryption case
            // overrides it by role, and if that role check throws, action stays TRUE.
            action = Boolean.TRUE;
            // A null cardName makes the String switch throw NullPointerException, and the catch
            // below turns that into a zero count. An unknown name matches no case, so every field
            // except count and action stays null.
            switch (cardName){
                case "PrerequisiteFailed":
                    name = "PrerequisiteFailed";
                    count = bitLockerDataProvider.getPrerequisitesFailedComputersCount(customerID, loginID,BLMConstants.INCOMPATIBLE);
                    primaryText = "blm.dashboard.card.prerequisite_failure";
                    primaryLink = "#/uems/bitlocker/insights/managed-systems/view?prerequisiteStatus=2";
                    secondaryText = "blm.dashboard.card.troubleshoot_now";
                    secondaryLink = "#/uems/bitlocker/insights/prerequisites-summary";
                    iconId = "blm::prerequisites-failure";
                    break;
                case "AvailableForEncryption":
                    name = "AvailableForEncryption";
                    count = bitLockerDataProvider.getComputersAvailableForEncryptionCount(customerID, loginID);
                    primaryText = "blm.dashboard.card.available_for_encryption";
                    primaryLink = "#/uems/bitlocker/insights/managed-systems/view?prerequisiteStatus=1&managedComputers=withOutPolicy";
                    secondaryText = "blm.views.deploy_policy";
                    secondaryLink = "#/uems/bitlocker/manage/deployments/create";
                    action = DMUserHandler.isUserInRole(loginID,"DataEncryption_Admin") ? Boolean.TRUE : Boolean.FALSE;
                    iconId = "blm::available-for-encryption";
                    break;
                case "PartiallyEncrypted":
                    name = "PartiallyEncrypted";
                    // Both encryption cards pass the whole property set and the card name on
                    // unchanged. The provider therefore receives the same "PartiallyEncrypted" or
                    // "FullyEncrypted" string that selected the case.
                    count = bitLockerDataProvider.getComputerForCountCard(countProperties,cardName);
                    primaryText = "blm.status.partially_encrypted";
                    primaryLink = "#/uems/bitlocker/insights/managed-systems/view?encStatus=PartiallyEncrypted";
                    secondaryText = "blm.dashboard.card.check_status";
                    secondaryLink = "#/uems/bitlocker/insights/managed-systems/view?encStatus=PartiallyEncrypted";
                    iconId = "blm::partially-encrypted";
                    break;
                case "FullyEncrypted":
                    name = "FullyEncrypted";
                    count = bitLockerDataProvider.getComputerForCountCard(countProperties,cardName);
                    primaryText = "blm.status.fully_encrypted";
                    primaryLink = "#/uems/bitlocker/insights/managed-systems/view?encStatus=FullyEncrypted";
                    secondaryText = "blm.dashboard.card.view_computers";
                    secondaryLink = "#/uems/bitlocker/insights/managed-systems/view?encStatus=FullyEncrypted";
                    iconId = "blm::fully-encrypted";
                    break;
            }
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"{0} : {1} : Exception while fetching the Data {2}", new Object[]{SOURCE_CLASS, sourceMethod, e});
            // Only count is reset; fields assigned before the failure keep their values. For
            // example, if the AvailableForEncryption count call throws, name is already set, but
            // both texts, both links and the icon stay null.
            count = 0L;
        }
        resultObj.put("name",name);
        resultObj.put("count",count);
        // The I18N lookups run outside the try. Any exception they raise therefore leaves the
        // method through its throws clause instead of being logged here.
        resultObj.put("primaryText",I18N.getMsg(primaryText));
        resultObj.put("primaryLink",primaryLink);
        resultObj.put("secondaryText",I18N.getMsg(secondaryText));
        resultObj.put("secondaryLink",secondaryLink);
        resultObj.put("action",action);
        resultObj.put("iconId",iconId);
        // Every card gets the same fixed color, whichever case ran.
        resultObj.put("color","#0669AC");
        return resultObj;
    }
}
