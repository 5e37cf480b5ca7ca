/*
 * Links a configuration-data record to a BitLocker policy ID and reads that link back.
 * setConfigProps stores the policy ID from the incoming hash on the instance. getDataObject then
 * takes the ID from the first element of the config array and adds a CFGDataToPolicy row keyed by
 * the DataObject's ConfigData ID. So setConfigProps must have run on that first element before
 * getDataObject. populateConfigDetails later queries CFGDataToPolicy by the collection's
 * CONFIG_DATA_ID and returns the mapping as a list holding at most one map.
 */
package com.me.smp.bitlockermanagement.api.v1.service.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.core.Configuration;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerConfig implements Configuration {
    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BitLockerConfig.class.getName();
    public static final String POLICY_ID = "policyID";
    /**
     * Set by setConfigProps; getDataObject reads it from configArray[0] rather than from this
     * instance.
     */
    private Long policyID;

    @Override
    public void setConfigProps(LinkedHashMap configHash, Properties configProps) throws DCAPIException {
        // A missing key yields 0L; a present value must already be a Long, or the cast throws
        // ClassCastException.
        policyID = configHash.get(POLICY_ID) == null ? 0L : (Long) configHash.get(POLICY_ID);

    }

    @Override
    public DataObject getDataObject(Configuration[] configArray, DataObject configDO) throws SyMException, DataAccessException {
        // Only the first entry of the array is used, so any further configurations are ignored.
        BitLockerConfig bitLockerConfig = (BitLockerConfig) configArray[0];
        // The DataObject must already hold a ConfigData row, whose generated ID is reused as the
        // foreign key of the new link row.
        Row configData = configDO.getFirstRow("ConfigData");
        Object configDataID = configData.get("CONFIG_DATA_ID");
        logger.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
        Row cfgDataToPolicyRow = new Row("CFGDataToPolicy");
        cfgDataToPolicyRow.set("CONFIG_DATA_ID", configDataID);
        cfgDataToPolicyRow.set("POLICY_ID", bitLockerConfig.policyID);
        // The row is appended to the caller's DataObject, and that same object is returned.
        configDO.addRow(cfgDataToPolicyRow);
        return configDO;
    }

    public ArrayList populateConfigDetails(DataObject configDO) throws SyMException{
        Row cfgDataToCollnRow = null;
        String sourceMethod = "populateConfigDetails";
        logger.log(Level.INFO, "populateConfigDetails method invoked");
        LinkedHashMap configDetailsHash = new LinkedHashMap();
        ArrayList configDetailsArray = new ArrayList();
        // An empty DataObject short-circuits to an empty list without touching persistence.
        if (configDO.isEmpty()) {
            return configDetailsArray;
        }
        try {
            // The collection row supplies the CONFIG_DATA_ID used to find the policy link in the
            // database.
            cfgDataToCollnRow = configDO.getRow("CfgDataToCollection");
            Long configDataID = (Long) cfgDataToCollnRow.get("CONFIG_DATA_ID");

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CFGDataToPolicy"));
            Criteria criteria = new Criteria(new Column("CFGDataToPolicy", "CONFIG_DATA_ID"), configDataID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("CFGDataToPolicy", "*"));
            DataObject cfgDataPolicyDO = SyMUtil.getPersistence().get(selectQuery);

            // Only the first CFGDataToPolicy row is read, so the result holds one map with the two
            // keys CONFIG_DATA_ID and policyID.
            Row cfgDataToPolicyRow = cfgDataPolicyDO.getRow("CFGDataToPolicy");
            configDetailsHash.put("CONFIG_DATA_ID", cfgDataToPolicyRow.get("CONFIG_DATA_ID"));
            configDetailsHash.put(POLICY_ID, cfgDataToPolicyRow.get("POLICY_ID"));
            configDetailsArray.add(configDetailsHash);
        } catch (DataAccessException e) {
            // Database failures are logged and rethrown wrapped in SyMException, so callers see a
            // single exception type.
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while invoking populateConfigDetails method : " + e);
            throw new SyMException("Exception while invoking populateConfigDetails method", e);
        }
        return configDetailsArray;
    }

}
