/*
 * Adjusts two BitLocker console messages before they are shown and passes every other message
 * through with its i18n map unchanged. For the recovery-key message, it returns null unless the
 * customer has no retain-recovery-key parameter stored and the logged-in user has the
 * All_Managed_Computer role. For the add-on installation failure message, it returns null unless
 * the add-on's provisioning parameter is "412" and the user has DataEncryption_Read. When both
 * conditions hold, it substitutes "BitLocker" into the title and the resolved content.
 */
package com.me.smp.bitlockermanagement.core.messages;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.manageengine.service.MEAgentHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;
import com.me.smp.common.util.UESParamUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONObject;

public class BitlockerMessageHandler implements MsgHandler {

    @Override
    public Properties modifyMsgProperty(Properties msgProperties, Properties props, HttpServletRequest req) throws Exception {
        return msgProperties;
    }

    @Override
    public Map modifyMessageContent(Row msgContentRow, Long userID, ArrayList<Long> customerID, MultivaluedMap<String, String> userDefinedAttributes) throws Exception {
        Map messageMap = MessageProvider.getInstance().getI18NMessageMap(msgContentRow);
        String messageName = (String) msgContentRow.get("MSG_NAME");
        String messageTitle = (String) messageMap.get("title");
        String messageContent = (String) msgContentRow.get("MSG_CONTENT");
        // The BitLocker agent lookup runs for every message, not only the two handled here, so a
        // failure in it propagates out of the method for all messages.
        JSONObject jsonObject = MEAgentHandler.getInstance().getMeApplicationAgentByName("BitLocker");
        String appId = jsonObject.get("APPLICATION_AGENT_ID").toString();
        if (messageName.equalsIgnoreCase("BLM_RECOVERY_KEY_MESSAGE")) {
            // Only the first customer in the list is consulted.
            String paramValue=UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_ENABLED",customerID.get(0));
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Boolean allComputerUser = DMUserHandler.isUserInRole(loginId, "All_Managed_Computer");
            // Any stored value, even "true", suppresses the message. So does a user outside the
            // role.
            if (paramValue != null || !allComputerUser)  {
            return null;
            }
        }
        if (messageName.equalsIgnoreCase("BITLOCKER_ADDON_COMPONENT_INSTALLATION_FAILED")) {
            // The parameter name is built from the agent ID. For example, agent ID 7 gives
            // "meagent_prov_status_7".
            String addonMEParam = "meagent_prov_status_" + appId;
            String paramValue = UESParamUtil.getUESParameterFromDB(addonMEParam);
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Boolean blmRead = SoMUserHandler.isUserInRole(loginId, "DataEncryption_Read");
            // The message survives only when the value equals "412", compared case-insensitively,
            // and the user holds the read role. A missing value, any other value, or a missing
            // role returns null.
            if (paramValue == null || (!paramValue.equalsIgnoreCase(String.valueOf(412)) || !blmRead)) {
                return null;
            }
            messageTitle = messageTitle.replace("{0}", "BitLocker");
            // MSG_CONTENT holds an i18n key. It is resolved to text first so the "{0}" placeholder
            // can be replaced.
            messageContent = I18N.getMsg(messageContent);
            messageContent = messageContent.replace("{0}", "BitLocker");
            messageMap.put("title", messageTitle);
            messageMap.put("content", messageContent);
        }
        return messageMap;
    }
}
