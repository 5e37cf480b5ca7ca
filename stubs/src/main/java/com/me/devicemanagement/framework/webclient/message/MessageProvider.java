// Stand-in for the host's UI message framework: a message is a row of the host table MsgContent
// whose title and content are catalogue keys.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Map;

public class MessageProvider {
    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    /** The message's title and content, resolved from the catalogue. */
    public Map getI18NMessageMap(Row msgContentRow) {
        Map<String, Object> message = new HashMap<>();
        message.put("title", I18N.getMsg((String) msgContentRow.get("MSG_TITLE")));
        message.put("content", I18N.getMsg((String) msgContentRow.get("MSG_CONTENT")));
        return message;
    }
}
