// Stand-in for the host's configuration handler, the base of the add-ons' config handlers. It keeps a
// collection as rows: Collection, CollnToCustomerRel, CollectionRetry, DCUsersCollectionMapping,
// CollectionMetaData (host-schema.sql, part "policy"), its configuration data (ConfigData,
// CfgDataToCollection, and the rows the configuration type's Configuration adds, registered as
// configuration.<configName> in the add-on's settings) and its targets (Filter, FilterToCollection,
// FilterToCustomGroupRel for each custom group). Deploying writes the collection's configuration
// file (client-data/<customer>/collections/<id>/<config file>, an XML dump of those rows) and, unless
// the props say generateTargetData "false", the per-domain collection meta data: the file
// collection-meta-data.json in each domain folder (client-data/<customer>/domains/<domain>) of the
// target computers, which lists each collection deployed there with its folder and versions.
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.core.Configuration;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import com.me.devicemanagement.framework.server.util.HostDB;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPTransactionUtil;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import javax.transaction.TransactionManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigHandlerCore {
    public static final String COLLECTION_META_FILE = "collection-meta-data.json";
    /** Request fields kept with the collection (CollectionMetaData.FIELDS) to rebuild the request. */
    private static final List<String> KEPT_FIELDS = List.of("collectionType", "refreshMinRetry", "logonStartupMinRetry", "applyAlways",
            "applyAtStartupLogon", "enableEmailNotify", "emailDuration", "emailEnabledDays", "configCategory");

    /** The collection's properties from the REST layer's collection object: its name, type, customer, user, platform, retries, configuration details and target groups (selectedCGList). */
    public Properties constructSingleConfigProps(ConfigCollection collection, String action, Long loginId) throws DCAPIException {
        Map fields = collection.configFieldsMap == null ? Map.of() : collection.configFieldsMap;
        if (collection.label == null || collection.label.isBlank() || collection.configType == null) {
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "The collection needs a name and a configuration type");
        }
        Properties props = new Properties();
        props.put("action", action);
        props.put("collectionName", collection.label);
        props.put("CONFIG_TYPE", collection.configType);
        props.put("customerId", collection.customerID);
        props.put("loginId", loginId);
        props.put("userId", ((Number) HostDB.value("SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginId)).longValue());
        props.put("platFormID", collection.platform);
        props.put("isUserDefTemplate", collection.isUserDefTemplate);
        props.put("enableRetry", Boolean.TRUE.equals(fields.get("enableRetry")));
        props.put("noOfRetries", fields.get("noOfRetries") == null ? 0 : ((Number) fields.get("noOfRetries")).intValue());
        props.put("deployAction", fields.get("deployAction") == null ? "DEPLOY" : fields.get("deployAction"));
        props.put("configDetails", fields.get("configDetails") == null ? new ArrayList<>() : fields.get("configDetails"));
        props.put("targetType", fields.get("targetType") == null ? 2 : fields.get("targetType"));
        JSONObject kept = new JSONObject();
        for (String field : KEPT_FIELDS) {
            if (fields.get(field) != null) {
                kept.put(field, fields.get(field));
            }
        }
        for (Object config : (List<?>) props.get("configDetails")) {
            kept.append("configNames", ((Map<?, ?>) config).get("configName"));
        }
        props.put("fields", kept.toString());
        if (collection.collectionID != null) {
            props.put("collectionId", collection.collectionID);
        }
        if (collection.targetData != null && !collection.targetData.isBlank()) {
            List<Long> groups = new ArrayList<>();
            JSONArray cgList = new JSONObject(collection.targetData).optJSONArray("cgList");
            for (int i = 0; cgList != null && i < cgList.length(); i++) {
                groups.add(Long.parseLong(cgList.get(i).toString()));
            }
            props.put("selectedCGList", groups);
        }
        return props;
    }

    /** Saves a new collection with its configuration data and targets; the props get collectionId and collectionDO. */
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        TransactionManager tm = SMPTransactionUtil.startTransaction();
        try {
            long now = System.currentTimeMillis();
            Long collectionId = ((Number) HostDB.value("INSERT INTO Collection (PLATFORM_ID, CREATION_TIME, MODIFIED_TIME, IS_DELETED) VALUES (?, ?, ?, FALSE) RETURNING COLLECTION_ID",
                    collectionProps.get("platFormID"), now, now)).longValue();
            HostDB.update("INSERT INTO CollnToCustomerRel (COLLECTION_ID, CUSTOMER_ID) VALUES (?, ?)", collectionId, collectionProps.get("customerId"));
            HostDB.update("INSERT INTO CollectionRetry (COLLECTION_ID, ENABLE_RETRY, NO_OF_RETRIES) VALUES (?, ?, ?)", collectionId,
                    collectionProps.get("enableRetry"), collectionProps.get("noOfRetries"));
            HostDB.update("INSERT INTO DCUsersCollectionMapping (COLLECTION_ID, LAST_MODIFIED_USER_ID) VALUES (?, ?)", collectionId, collectionProps.get("userId"));
            HostDB.update("INSERT INTO CollectionMetaData (COLLECTION_ID, COLLECTION_NAME, CONFIG_ID, CONFIG_TYPE, TARGET_TYPE, APPLY_TYPE, COLLECTION_VERSION, FIELDS)"
                    + " VALUES (?, ?, ?, ?, ?, 2, 1, ?)", collectionId, collectionProps.get("collectionName"), collectionProps.get("configId"),
                    collectionProps.get("CONFIG_TYPE"), "Computer".equalsIgnoreCase((String) collectionProps.get("CONFIG_TYPE")) ? 1 : 2, collectionProps.get("fields"));
            saveConfigData(collectionId, collectionProps);
            saveTargets(collectionId, collectionProps);
            SMPTransactionUtil.commitTransaction(tm);
            collectionProps.put("collectionId", collectionId);
            collectionProps.put("collectionDO", collectionDO(collectionId));
            return collectionProps;
        } catch (Exception e) {
            SMPTransactionUtil.rollBackTransaction(tm);
            throw new SyMException("Collection not saved", e);
        }
    }

    /** Saves the changes of an existing collection (collectionId): name, retries, user, version, configuration data and, when given, targets. */
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        TransactionManager tm = SMPTransactionUtil.startTransaction();
        try {
            if (HostDB.update("UPDATE Collection SET MODIFIED_TIME = ?, PLATFORM_ID = COALESCE(?, PLATFORM_ID) WHERE COLLECTION_ID = ?",
                    System.currentTimeMillis(), collectionProps.get("platFormID"), collectionId) == 0) {
                throw new SyMException("No collection " + collectionId);
            }
            HostDB.update("UPDATE CollectionRetry SET ENABLE_RETRY = ?, NO_OF_RETRIES = ? WHERE COLLECTION_ID = ?",
                    collectionProps.get("enableRetry"), collectionProps.get("noOfRetries"), collectionId);
            HostDB.update("UPDATE DCUsersCollectionMapping SET LAST_MODIFIED_USER_ID = ? WHERE COLLECTION_ID = ?", collectionProps.get("userId"), collectionId);
            HostDB.update("UPDATE CollectionMetaData SET COLLECTION_NAME = ?, COLLECTION_VERSION = COLLECTION_VERSION + 1, FIELDS = ? WHERE COLLECTION_ID = ?",
                    collectionProps.get("collectionName"), collectionProps.get("fields"), collectionId);
            HostDB.update("DELETE FROM ConfigData WHERE CONFIG_DATA_ID IN (SELECT CONFIG_DATA_ID FROM CfgDataToCollection WHERE COLLECTION_ID = ?)", collectionId);
            saveConfigData(collectionId, collectionProps);
            if (collectionProps.get("selectedCGList") != null) {
                HostDB.update("DELETE FROM Filter WHERE FILTER_ID IN (SELECT FILTER_ID FROM FilterToCollection WHERE COLLECTION_ID = ?)", collectionId);
                saveTargets(collectionId, collectionProps);
            }
            SMPTransactionUtil.commitTransaction(tm);
            collectionProps.put("collectionDO", collectionDO(collectionId));
            return collectionProps;
        } catch (Exception e) {
            SMPTransactionUtil.rollBackTransaction(tm);
            throw e instanceof SyMException ? (SyMException) e : new SyMException("Collection " + collectionId + " not saved", e);
        }
    }

    /** Deletes the collection's rows (its configuration data and targets too) and takes it out of the domains' collection meta data. */
    public Properties deleteCollection(Long collectionId) throws SyMException {
        Long customerId = new SMPPolicyDataProvider().getCustomerIDFromCollection(collectionId);
        TransactionManager tm = SMPTransactionUtil.startTransaction();
        try {
            HostDB.update("DELETE FROM ConfigData WHERE CONFIG_DATA_ID IN (SELECT CONFIG_DATA_ID FROM CfgDataToCollection WHERE COLLECTION_ID = ?)", collectionId);
            HostDB.update("DELETE FROM Filter WHERE FILTER_ID IN (SELECT FILTER_ID FROM FilterToCollection WHERE COLLECTION_ID = ?)", collectionId);
            if (HostDB.update("DELETE FROM Collection WHERE COLLECTION_ID = ?", collectionId) == 0) {
                throw new SyMException("No collection " + collectionId);
            }
            SMPTransactionUtil.commitTransaction(tm);
        } catch (Exception e) {
            SMPTransactionUtil.rollBackTransaction(tm);
            throw e instanceof SyMException ? (SyMException) e : new SyMException("Collection " + collectionId + " not deleted", e);
        }
        File[] domains = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "domains").listFiles();
        for (File domain : domains == null ? new File[0] : domains) {
            updateDomainEntry(customerId, domain.getName(), collectionId, null);
        }
        Properties props = new Properties();
        props.put("collectionId", collectionId);
        props.put("customerId", customerId);
        return props;
    }

    /** Writes the collection's configuration file and marks it deployed with the props' deployAction; then, unless generateTargetData is "false", its per-domain meta data. */
    public Properties deployCollection(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        if (collectionId == null) {
            throw new SyMException("No collection to deploy");
        }
        HostDB.update("UPDATE CollectionMetaData SET DEPLOY_ACTION = ? WHERE COLLECTION_ID = ?", collectionProps.get("deployAction"), collectionId);
        writeConfigFile(collectionId);
        if (!"false".equals(String.valueOf(collectionProps.get("generateTargetData")))) {
            Long customerId = new SMPPolicyDataProvider().getCustomerIDFromCollection(collectionId);
            String folder = DCMetaDataUtil.getInstance().getCollnFolderPath(customerId, collectionId);
            for (String domain : new SMPPolicyDataProvider().getDomainNameResourceMap(new SMPPolicyDataProvider().getGroupIDAssociatedToCollection(collectionId)).keySet()) {
                addorUpdateCollectionMetaData(collectionId, folder, domain);
            }
        }
        try {
            collectionProps.put("collectionDO", collectionDO(collectionId));
        } catch (DataAccessException e) {
            throw new SyMException("Collection " + collectionId + " unreadable", e);
        }
        return collectionProps;
    }

    /** Deletes the folders with everything in them. */
    public void deleteCollectionMetaDataFolders(List folders) {
        for (Object folder : folders) {
            Path root = Path.of(folder.toString());
            if (Files.exists(root)) {
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** Raises the collections' versions and writes their configuration files again. */
    public void updateVersionsAndGenerateXml(List<Long> collectionIds) {
        for (Long collectionId : collectionIds) {
            HostDB.update("UPDATE CollectionMetaData SET COLLECTION_VERSION = COLLECTION_VERSION + 1 WHERE COLLECTION_ID = ?", collectionId);
            HostDB.update("UPDATE Collection SET MODIFIED_TIME = ? WHERE COLLECTION_ID = ?", System.currentTimeMillis(), collectionId);
            writeConfigFile(collectionId);
        }
    }

    /** Lists the collection (its folder, version and target version) in the domain's collection meta data, or updates its entry. */
    public void addorUpdateCollectionMetaData(Long collectionId, String collectionDataDirPath, String domainName) {
        Map<String, Object> meta = HostDB.query("SELECT COLLECTION_VERSION, TARGET_VERSION FROM CollectionMetaData WHERE COLLECTION_ID = ?", collectionId)
                .stream().findFirst().orElse(null);
        if (meta != null) {
            updateDomainEntry(new SMPPolicyDataProvider().getCustomerIDFromCollection(collectionId), domainName, collectionId, new JSONObject()
                    .put("path", collectionDataDirPath).put("version", meta.get("collection_version")).put("targetVersion", meta.get("target_version")));
        }
    }

    /** Sets (entry given) or removes (null) the collection's entry in the domain's collection meta data file. */
    protected static void updateDomainEntry(Long customerId, String domainName, Long collectionId, JSONObject entry) {
        Path file = Path.of(DCMetaDataUtil.getInstance().getXMLFilePathForDomain(customerId, domainName, COLLECTION_META_FILE));
        try {
            JSONObject meta = Files.exists(file) ? new JSONObject(Files.readString(file, StandardCharsets.UTF_8)) : new JSONObject();
            if (entry == null && !meta.has(String.valueOf(collectionId))) {
                return;
            }
            if (entry == null) {
                meta.remove(String.valueOf(collectionId));
            } else {
                meta.put(String.valueOf(collectionId), entry);
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, meta.toString(2), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The collection's rows with those of its configuration data and targets: Collection, CollnToCustomerRel, CollectionRetry, DCUsersCollectionMapping, CollectionMetaData, CfgDataToCollection, CFGDataToPolicy, FilterToCollection, FilterToCustomGroupRel. */
    private static DataObject collectionDO(Long collectionId) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addSelectColumn(Column.getColumn("Collection", "*"));
        String[][] joins = {{"Collection", "CollnToCustomerRel", "COLLECTION_ID"}, {"Collection", "CollectionRetry", "COLLECTION_ID"},
            {"Collection", "DCUsersCollectionMapping", "COLLECTION_ID"}, {"Collection", "CollectionMetaData", "COLLECTION_ID"},
            {"Collection", "CfgDataToCollection", "COLLECTION_ID"}, {"CfgDataToCollection", "CFGDataToPolicy", "CONFIG_DATA_ID"},
            {"Collection", "FilterToCollection", "COLLECTION_ID"}, {"FilterToCollection", "FilterToCustomGroupRel", "FILTER_ID"}};
        for (String[] join : joins) {
            query.addJoin(new Join(join[0], join[1], new String[]{join[2]}, new String[]{join[2]}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(join[1], "*"));
        }
        query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        return DataAccess.get(query);
    }

    /** One ConfigData row per configuration detail, with the rows its Configuration (configuration.<configName>) adds. */
    private static void saveConfigData(Long collectionId, Properties props) throws Exception {
        for (Object item : (List<?>) props.get("configDetails")) {
            Map<?, ?> config = (Map<?, ?>) item;
            Configuration configuration = AddOnSettings.instance("configuration." + config.get("configName"));
            if (configuration == null) {
                throw new SyMException("No configuration " + config.get("configName"));
            }
            for (Object detail : (List<?>) config.get("details")) {
                Long configDataId = ((Number) HostDB.value("INSERT INTO ConfigData DEFAULT VALUES RETURNING CONFIG_DATA_ID")).longValue();
                HostDB.update("INSERT INTO CfgDataToCollection (COLLECTION_ID, CONFIG_DATA_ID) VALUES (?, ?)", collectionId, configDataId);
                configuration.setConfigProps(new LinkedHashMap<>((Map<?, ?>) detail), props);
                DataObject configDO = DataAccess.get("ConfigData", new Criteria(Column.getColumn("ConfigData", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
                DataAccess.add(configuration.getDataObject(new Configuration[]{configuration}, configDO));
            }
        }
    }

    /** One Filter per target custom group, tied to the collection. */
    private static void saveTargets(Long collectionId, Properties props) {
        List<?> groups = (List<?>) props.get("selectedCGList");
        for (Object group : groups == null ? List.of() : groups) {
            Long filterId = ((Number) HostDB.value("INSERT INTO Filter DEFAULT VALUES RETURNING FILTER_ID")).longValue();
            HostDB.update("INSERT INTO FilterToCollection (FILTER_ID, COLLECTION_ID) VALUES (?, ?)", filterId, collectionId);
            HostDB.update("INSERT INTO FilterToCustomGroupRel (FILTER_ID, GROUP_RESOURCE_ID) VALUES (?, ?)", filterId, ((Number) group).longValue());
        }
    }

    /** The collection's configuration file: an XML dump of its rows, its configuration data's and its targets'. */
    private static void writeConfigFile(Long collectionId) {
        try {
            Long customerId = new SMPPolicyDataProvider().getCustomerIDFromCollection(collectionId);
            DCMetaDataUtil.getInstance().generateXML(collectionDO(collectionId), DCMetaDataUtil.getInstance().getXMLFilePathForColln(customerId, collectionId,
                    SoMApiFactoryProvider.getDcMetaDataAPI().getConfigFileName(CollectionUtilCore.getConfigIdForCollectionId(collectionId))));
        } catch (Exception e) {
            throw new IllegalStateException("Configuration file of collection " + collectionId + " not written", e);
        }
    }
}
