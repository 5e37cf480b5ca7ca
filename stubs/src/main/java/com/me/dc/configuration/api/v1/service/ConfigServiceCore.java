// Stand-in for the host's configuration REST service: a stored collection read back as the field map
// of a configuration request. Its configuration details come from the configuration type's own
// Configuration (configuration.<configName> in the add-on's settings), one per ConfigData row.
package com.me.dc.configuration.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigurationUtilCore;
import com.me.dc.configuration.core.Configuration;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class ConfigServiceCore {
    /** The stored collection as the field map a new configuration request has (label, configType, platform, retries, targetData.cgList, configDetails, ...), with the table's entries added. */
    public Map getCollectionDetails(Long collectionId, Hashtable configFieldsTable, DCUser user) throws DCAPIException {
        List<Map<String, Object>> rows = HostDB.query("SELECT m.COLLECTION_NAME, m.CONFIG_TYPE, m.FIELDS, c.PLATFORM_ID, r.ENABLE_RETRY, r.NO_OF_RETRIES FROM Collection c"
                + " JOIN CollectionMetaData m ON m.COLLECTION_ID = c.COLLECTION_ID LEFT JOIN CollectionRetry r ON r.COLLECTION_ID = c.COLLECTION_ID"
                + " WHERE c.COLLECTION_ID = ?", collectionId);
        if (rows.isEmpty()) {
            throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_AVAILABLE, "No collection " + collectionId);
        }
        Map<String, Object> row = rows.get(0);
        JSONObject kept = new JSONObject(row.get("fields") == null ? "{}" : (String) row.get("fields"));
        Map fields = new HashMap<>(kept.toMap());
        fields.remove("configNames");
        fields.put("label", row.get("collection_name"));
        fields.put("configType", row.get("config_type"));
        fields.put("platform", ConfigurationUtilCore.getInstance().getPlatformInStr(((Number) row.get("platform_id")).intValue()));
        fields.put("enableRetry", Boolean.TRUE.equals(row.get("enable_retry")));
        fields.put("noOfRetries", row.get("no_of_retries") == null ? 0 : ((Number) row.get("no_of_retries")).intValue());
        fields.put("targetData", new LinkedHashMap<>(Map.of("cgList", new SMPPolicyDataProvider().getGroupIDAssociatedToCollection(collectionId))));
        List<Object> configDetails = new ArrayList<>();
        try {
            for (Object name : kept.optJSONArray("configNames") == null ? List.of() : kept.getJSONArray("configNames").toList()) {
                Configuration configuration = AddOnSettings.instance("configuration." + name);
                List<Object> details = new ArrayList<>();
                for (Object configDataId : HostDB.column("SELECT CONFIG_DATA_ID FROM CfgDataToCollection WHERE COLLECTION_ID = ? ORDER BY CONFIG_DATA_ID", collectionId)) {
                    details.addAll(configuration.populateConfigDetails(DataAccess.get("CfgDataToCollection",
                            new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL))));
                }
                configDetails.add(new LinkedHashMap<>(Map.of("configName", name, "details", details)));
            }
        } catch (Exception e) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Configuration of collection " + collectionId + " unreadable");
        }
        fields.put("configDetails", configDetails);
        fields.putAll(configFieldsTable);
        return fields;
    }
}
