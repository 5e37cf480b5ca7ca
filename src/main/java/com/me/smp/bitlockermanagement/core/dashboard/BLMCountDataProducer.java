/*
 * Supplies BitLocker dashboard count cards. getCountDataArray reads the current customer and login
 * ids and packs them into Properties. For the encryption_summary card it asks BLMCardDataUtil for
 * four cards in a fixed order; any other card name returns an empty array.
 */
package com.me.smp.bitlockermanagement.core.dashboard;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.core.handler.CardCountDataProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class BLMCountDataProducer extends CardCountDataProvider {

    private static String sourceClass = BLMCountDataProducer.class.getName();
    private static Logger logger = Logger.getLogger("DashboardLogger");
    

    @Override
    public JSONArray getCountDataArray(String cardName, Properties cardProps) {
        String sourceMethod = "getCountDataArray";
        JSONArray countArray = new JSONArray();
        Properties countProperties = new Properties();
        JSONParser parser= new JSONParser();
        Long techId = null;
        Long custId =null;
        logger.info(sourceClass+" : "+sourceMethod+"::"+"invoked");
        try {
            custId = CustomerInfoUtil.getInstance().getCustomerId();
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            switch (cardName){
                case "encryption_summary":
                    countProperties.put("custId",custId);
                    countProperties.put("techId",techId);
                    // BLMCardDataUtil does not read isMeTracker itself, but the whole Properties
                    // object is passed on to the provider for the two encryption cards.
                    countProperties.put("isMeTracker",false);
                    BLMCardDataUtil blmCardDataUtil = new BLMCardDataUtil();
                    // The cards are added in this order. If one throws, the cards already added
                    // are kept and the rest are skipped, so a failure on the third card returns
                    // two cards.
                    countArray.add(blmCardDataUtil.getComputerDataForTopSummaryCountCard(countProperties,"PrerequisiteFailed"));
                    countArray.add(blmCardDataUtil.getComputerDataForTopSummaryCountCard(countProperties,"AvailableForEncryption"));
                    countArray.add(blmCardDataUtil.getComputerDataForTopSummaryCountCard(countProperties,"PartiallyEncrypted"));
                    countArray.add(blmCardDataUtil.getComputerDataForTopSummaryCountCard(countProperties,"FullyEncrypted"));
                    break;
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"{0} : {1} :: Exception while fetching the card count data for the graph: {2} {3}", new Object[]{sourceClass,sourceMethod,cardName,ex});
        }
        return countArray;
    }
}
