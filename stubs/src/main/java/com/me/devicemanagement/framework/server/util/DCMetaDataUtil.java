// Stand-in for the host's agent meta data: the files the agents download live under the
// client-data folder of server.home (per customer; collections and domains below it), and
// each domain's and the customer's master meta file list what is there, with versions.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataObject;
import com.me.dc.som.core.DcMetaDataObject;

public class DCMetaDataUtil {
    public static final String DS_GLOBAL_DATA = "DS_GLOBAL_DATA";

    public String getClientDataDir(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getClientDataDirRelative(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getCollnFolderPath(Long customerId, Long collectionId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getXMLFilePathForColln(Long customerId, Long collectionId, String fileName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public String getXMLFilePathForDomain(Long customerId, String domainName, String fileName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Writes the data object's rows to the file. */
    public void generateXML(DataObject dataObject, String fileName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Records that the domain's meta data includes the key's file. */
    public void addOrUpdateMetaData(String metaDataKey, Long customerId, String domainName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Raises the version of the keys' files in the domains' meta data and writes it again. */
    public void generateMetaData(DcMetaDataObject metaDataObject) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void addOrUpdateMasterRepository(String repositoryName, String path, String fileName, String dataType, Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void generateMasterMetaData(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
