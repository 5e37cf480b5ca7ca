// Stand-in for the host's configuration handler: it keeps collections (Collection, CollnToCustomerRel,
// CollectionRetry, DCUsersCollectionMapping, ConfigData, CfgDataToCollection, FilterToCollection,
// FilterToCustomGroupRel), deploys them, and writes their files under the client data folder.
package com.adventnet.sym.server.config;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;
import java.util.Properties;

public class ConfigHandlerCore {
    /** The collection's properties from the REST layer's collection object. */
    public Properties constructSingleConfigProps(ConfigCollection collection, String action, Long loginId) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public Properties persistCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public Properties deleteCollection(Long collectionId) throws SyMException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public Properties deployCollection(Properties collectionProps) throws SyMException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void deleteCollectionMetaDataFolders(List folders) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Raises the collections' versions and writes their configuration files again. */
    public void updateVersionsAndGenerateXml(List<Long> collectionIds) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void addorUpdateCollectionMetaData(Long collectionId, String collectionDataDirPath, String domainName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
