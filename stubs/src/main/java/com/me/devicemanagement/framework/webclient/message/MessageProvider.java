// Stand-in for the host's UI message framework.
package com.me.devicemanagement.framework.webclient.message;

import com.adventnet.persistence.Row;
import java.util.Map;

public class MessageProvider {
    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    /** The message's title and content, resolved from the catalogue. */
    public Map getI18NMessageMap(Row msgContentRow) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
