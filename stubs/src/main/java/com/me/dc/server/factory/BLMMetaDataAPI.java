// Stand-in for the host's BitLocker configuration API: it saves a configuration request as a
// collection through the configuration framework, and registers BitLocker meta data per domain.
package com.me.dc.server.factory;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class BLMMetaDataAPI {
    public Hashtable persistConfiguration(Long customerID, Map configFieldsMap, DCUser user) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public Hashtable persistModifiedSingleConfig(Long collectionID, Long customerID, Map configFieldsMap, DCUser user) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    /** Records in each domain's meta data that it includes the key's file. */
    public void addOrUpdateMetaData(String metaDataKey, Long customerID, Set domains) {
        for (Object domain : domains) {
            DCMetaDataUtil.getInstance().addOrUpdateMetaData(metaDataKey, customerID, (String) domain);
        }
    }
}
