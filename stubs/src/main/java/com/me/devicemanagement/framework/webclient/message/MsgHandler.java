// Stand-in for the host's interface of a UI message handler, asked whether and how a message shows.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

public interface MsgHandler {
    Properties modifyMsgProperty(Properties msgProperties, Properties props, HttpServletRequest request) throws Exception;

    Map modifyMessageContent(Row msgContentRow, Long userID, ArrayList<Long> customerID, MultivaluedMap<String, String> userDefinedAttributes) throws Exception;
}
