// Stand-in for the host's message catalogue: plain properties files (the host's
// host-messages.properties and the catalogue the add-on's settings name), arguments filled in with
// MessageFormat. An unknown key comes back as the key.
package com.adventnet.i18n;

import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

public class I18N {
    private static Properties messages;

    public static String getMsg(String key, Object... args) {
        if (key == null) {
            return null;
        }
        String text = catalogue().getProperty(key);
        if (text == null) {
            return key;
        }
        return args == null || args.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), args);
    }

    private static synchronized Properties catalogue() {
        if (messages == null) {
            Properties props = new Properties();
            load(props, "host-messages.properties");
            load(props, AddOnSettings.get("i18n.catalogue"));
            messages = props;
        }
        return messages;
    }

    private static void load(Properties props, String name) {
        if (name == null) {
            return;
        }
        try (InputStream in = I18N.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Message catalogue unreadable: " + name, e);
        }
    }
}
