// Stand-in for the host's computer-side access to the agents' meta data; the same as the
// framework's, through one instance.
package com.adventnet.sym.server.util;

public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {
    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }
}
