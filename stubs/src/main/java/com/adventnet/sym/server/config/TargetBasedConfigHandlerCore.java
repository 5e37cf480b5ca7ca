// Stand-in for the host's handling of collections whose target (a custom group) changed: it rewrites
// the collection's entries in the per-domain collection meta data (ConfigHandlerCore) and its target
// version (CollectionMetaData.TARGET_VERSION).
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import java.io.File;
import java.util.Properties;

public class TargetBasedConfigHandlerCore {
    /** Takes the collection out of the domains in cgProperties "removedDomains" (String[]), and lists it in "newlyAddedDomains" and in every domain its target computers are in now. */
    public void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties) {
        ConfigHandlerCore handler = new ConfigHandlerCore();
        String folder = DCMetaDataUtil.getInstance().getCollnFolderPath(customerId, collectionId);
        for (String domain : (String[]) cgProperties.getOrDefault("removedDomains", new String[0])) {
            ConfigHandlerCore.updateDomainEntry(customerId, domain, collectionId, null);
        }
        for (String domain : (String[]) cgProperties.getOrDefault("newlyAddedDomains", new String[0])) {
            handler.addorUpdateCollectionMetaData(collectionId, folder, domain);
        }
        SMPPolicyDataProvider provider = new SMPPolicyDataProvider();
        for (String domain : provider.getDomainNameResourceMap(provider.getGroupIDAssociatedToCollection(collectionId)).keySet()) {
            handler.addorUpdateCollectionMetaData(collectionId, folder, domain);
        }
    }

    /** Raises the collection's target version (on deploy its version too) and rewrites its entries in the domains that list it. Collections here target computer groups, so isUserTarget changes nothing. */
    public void updateTargetVersion(Long collectionId, boolean isUserTarget, boolean isDeploy) {
        HostDB.update("UPDATE CollectionMetaData SET TARGET_VERSION = TARGET_VERSION + 1, COLLECTION_VERSION = COLLECTION_VERSION + ? WHERE COLLECTION_ID = ?",
                isDeploy ? 1 : 0, collectionId);
        Long customerId = new SMPPolicyDataProvider().getCustomerIDFromCollection(collectionId);
        File[] domains = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "domains").listFiles();
        for (File domain : domains == null ? new File[0] : domains) {
            File meta = new File(domain, ConfigHandlerCore.COLLECTION_META_FILE);
            if (meta.exists() && new org.json.JSONObject(read(meta)).has(String.valueOf(collectionId))) {
                new ConfigHandlerCore().addorUpdateCollectionMetaData(collectionId, DCMetaDataUtil.getInstance().getCollnFolderPath(customerId, collectionId), domain.getName());
            }
        }
    }

    private static String read(File file) {
        try {
            return java.nio.file.Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
