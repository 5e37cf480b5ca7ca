// Stand-in for the host's names of configuration and meta data files.
package com.me.dc.server.factory;

public class DcMetaDataAPI {
    /** The file name of a configuration's collection file, e.g. 1020 -> "bitlocker-config.xml". */
    public String getConfigFileName(Integer configId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** The file name a meta data key stands for, e.g. "BLMComputerMetaData". */
    public String getMetaDataFileNameForKey(String metaDataKey) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void generateMasterMetaData(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
