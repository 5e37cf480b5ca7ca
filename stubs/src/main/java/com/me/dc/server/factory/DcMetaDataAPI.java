// Stand-in for the host's names of configuration and meta data files.
package com.me.dc.server.factory;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import java.util.Map;

public class DcMetaDataAPI {
    private static final Map<Integer, String> CONFIG_FILES = Map.of(1020, "bitlocker-config.xml");
    private static final Map<String, String> META_DATA_FILES = Map.of(
            "BLMComputerMetaData", "blm-computer-meta.xml",
            "blm-policy-meta", "blm-policy-meta.json");

    /** The file name of a configuration's collection file. */
    public String getConfigFileName(Integer configId) {
        return CONFIG_FILES.getOrDefault(configId, "config-" + configId + ".xml");
    }

    /** The file name a meta data key stands for. */
    public String getMetaDataFileNameForKey(String metaDataKey) {
        return META_DATA_FILES.getOrDefault(metaDataKey, metaDataKey + ".xml");
    }

    public void generateMasterMetaData(Long customerId) {
        DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
    }
}
