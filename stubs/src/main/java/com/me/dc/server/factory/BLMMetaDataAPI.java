// Stand-in for the host's BitLocker configuration API: it saves a configuration request as a
// collection of the BitLocker configuration (config id 1020) through the host's configuration
// framework, which hands each step to the handler the add-on registered for that config id
// (config.1020 in its settings: construct the props, persist, deploy); and it registers BitLocker
// meta data per domain.
package com.me.dc.server.factory;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.json.JSONObject;

public class BLMMetaDataAPI {
    public static final int BITLOCKER_CONFIG_ID = 1020;
    private static final List<String> PLATFORMS = List.of("windows", "mac", "linux");

    /** Saves and deploys the request as a new collection; the answer has collectionId and deployAction. */
    public Hashtable persistConfiguration(Long customerID, Map configFieldsMap, DCUser user) throws DCAPIException {
        ConfigAPIFactory handler = handler();
        Properties props = handler.constructSingleConfigProps(collection(null, customerID, configFieldsMap), "create", user.getLoginID());
        return answer(props.isEmpty() ? props : handler.persistAndDeployCollection(withConfigId(props)));
    }

    /** Saves and deploys the request as the new state of the collection. */
    public Hashtable persistModifiedSingleConfig(Long collectionID, Long customerID, Map configFieldsMap, DCUser user) throws DCAPIException {
        ConfigAPIFactory handler = handler();
        Properties props = handler.constructSingleConfigProps(collection(collectionID, customerID, configFieldsMap), "modify", user.getLoginID());
        return answer(props.isEmpty() ? props : handler.persistAndDeployModifiedCollection(withConfigId(props)));
    }

    /** Records in each domain's meta data that it includes the key's file. */
    public void addOrUpdateMetaData(String metaDataKey, Long customerID, Set domains) {
        for (Object domain : domains) {
            DCMetaDataUtil.getInstance().addOrUpdateMetaData(metaDataKey, customerID, (String) domain);
        }
    }

    private static ConfigAPIFactory handler() throws DCAPIException {
        ConfigAPIFactory handler = AddOnSettings.instance("config." + BITLOCKER_CONFIG_ID);
        if (handler == null) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "No handler for configuration " + BITLOCKER_CONFIG_ID);
        }
        return handler;
    }

    /** The REST layer's collection object of the request's fields; the platform name becomes its id (windows 1, mac 2, linux 3). */
    private static ConfigCollection collection(Long collectionID, Long customerID, Map fields) {
        ConfigCollection collection = new ConfigCollection();
        collection.collectionID = collectionID;
        collection.customerID = customerID;
        collection.label = (String) fields.get("label");
        collection.configType = (String) fields.get("configType");
        collection.platform = PLATFORMS.indexOf(String.valueOf(fields.get("platform")).toLowerCase()) + 1;
        collection.targetData = fields.get("targetData") instanceof Map ? new JSONObject((Map<?, ?>) fields.get("targetData")).toString() : (String) fields.get("targetData");
        collection.configFieldsMap = fields;
        return collection;
    }

    private static Properties withConfigId(Properties props) {
        props.put("configId", BITLOCKER_CONFIG_ID);
        return props;
    }

    /** The saved collection; the handler reports failures only by leaving the collection out. */
    private static Hashtable answer(Properties props) throws DCAPIException {
        if (props.get("collectionId") == null || props.get("collectionDO") == null) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "The collection was not saved");
        }
        Hashtable answer = new Hashtable();
        answer.put("collectionId", props.get("collectionId"));
        answer.put("deployAction", props.get("deployAction"));
        return answer;
    }
}
