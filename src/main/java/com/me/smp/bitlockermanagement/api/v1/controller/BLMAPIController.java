/*
 * Looks up BitLocker recovery keys for one computer and one key protector, and returns them as a
 * JSON array. getRecoveryKeyDetails reads three request parameters, builds one query, runs it and
 * passes the rows to constructRecoveryKeyJSONFromDS. The query joins the computer, its drives,
 * drive status, protector types and stored recovery keys. Further joins and a criterion keep it to
 * managed computers before the data provider and request role filters are applied. Failures are
 * logged rather than thrown, so the caller always gets an array, which may be empty or hold only a
 * message.
 */
package com.me.smp.bitlockermanagement.api.v1.controller;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.dcapi.ApiDataCollector;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLMAPIController {
    
    private static Logger logger = Logger.getLogger("BLMLogger");

    /**
     * Takes domainfilter, compname and keyprotectorid from the request, and returns one JSON
     * object per matching row. On a missing parameter it returns an array holding a single message
     * string, and on any other failure it returns an empty array.
     */
    public JSONArray getRecoveryKeyDetails(APIRequest apiRequest) {
        JSONArray recoveryKeyDetails = new JSONArray();
        Connection conn = null;
        DataSet ds = null;
        try {
            logger.log(Level.INFO, "getRecoveryKeyDetails starts");
            HashMap<Object,Object> queryParams = apiRequest.getParameterList();
            // A missing parameter stays null, so the emptiness checks below catch it too.
            String domainName = Objects.toString(queryParams.get("domainfilter"), null);
            String resourceName = Objects.toString(queryParams.get("compname"), null);
            String recoveryKeyProtID = Objects.toString(queryParams.get("keyprotectorid"), null);
            // Stored protector IDs are wrapped in braces, and the output strips them again. An ID
            // of "ABC" is queried as "{ABC}". An empty ID is left unwrapped for its check below.
            recoveryKeyProtID = SyMUtil.isStringEmpty(recoveryKeyProtID) ? recoveryKeyProtID : "{"+recoveryKeyProtID+"}";
            // The message is added before the throw, and the catch below only logs, so the caller
            // gets the one-string array rather than an exception.
            if (SyMUtil.isStringEmpty(domainName) || SyMUtil.isStringEmpty(resourceName) || SyMUtil.isStringEmpty(recoveryKeyProtID)) {
                recoveryKeyDetails.put("Please give all the required filter parameters to retrieve the result");
                throw new APIException("Enter all parameters");
            }
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            // The domain and computer name filters sit in the join condition, so only drives of
            // the named computer in the named domain join in.
            Criteria driveJoinCriteria =  new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),Column.getColumn("BitLockerDrive", "RESOURCE_ID"),QueryConstants.EQUAL);
            
            driveJoinCriteria =  driveJoinCriteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainName, QueryConstants.EQUAL, Boolean.FALSE));
            driveJoinCriteria =  driveJoinCriteria.and(new Criteria(Column.getColumn("Resource", "NAME"),resourceName, QueryConstants.EQUAL, Boolean.FALSE));
            
            //BitLockerDrive table
            selectQuery.addJoin(new Join("Resource", "BitLockerDrive", driveJoinCriteria,Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            
            //BitLockerStatus
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]
            {
            "BLD_ID"
            }, new String[]
            {
            "BLD_ID"
            }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "DRIVE_LETTER"));
            
            //BitLockerDriveToProtectorType
            selectQuery.addJoin(new Join("BitLockerStatus", "BitLockerDriveToProtectorType", new String[]
            {
            "BLD_ID"
            }, new String[]
            {
            "BLD_ID"
            }, Join.INNER_JOIN));
            
            //BLMRecoveryKeyDetail table
            Criteria cBLMRecKey =  new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "BLD2KPT_ID"),Column.getColumn("BLMRecoveryKeyDetail", "BLD2KPT_ID"),QueryConstants.EQUAL);
            // Putting the protector ID into this join condition keeps only the key rows of the
            // requested protector.
            cBLMRecKey =  cBLMRecKey.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"),recoveryKeyProtID, QueryConstants.EQUAL, Boolean.FALSE));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", cBLMRecKey,Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY"));
            //RBACFILTER
            {
                // The inner joins drop computers without a ManagedComputer or
                // SecurityManagedResource row.
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]
                {
                "RESOURCE_ID"
                }, new String[]
                {
                "RESOURCE_ID"
                }, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]
                {
                "RESOURCE_ID"
                }, new String[]
                {
                "RESOURCE_ID"
                }, Join.INNER_JOIN));
                // A left join keeps computers that have no BLMResourceDetail row, and their
                // selected RESOURCE_ID is then null and shown as "--".
                selectQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[]
                {
                    "RESOURCE_ID"
                }, new String[]
                {
                    "RESOURCE_ID"
                }, Join.LEFT_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("BLMResourceDetail", "RESOURCE_ID"));
                Criteria managedStatusCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL);

                // Only managed computers are kept; the earlier filters are unaffected because they
                // live in the join conditions, not in this criteria.
                selectQuery.setCriteria(managedStatusCrit);
            }
            
            // The helper may return a different query object, so the result is assigned back
            // before sorting and role filtering are added.
            selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);
            
            // Sorting by computer and then protector ID gives the same row order on each call.
            selectQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID", true));
            selectQuery.addSortColumn(new SortColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID", true));
            
            ApiDataCollector apiHandler = new ApiDataCollector();
            // The request's role-based criteria are added last, after every join they may refer to
            // is in place.
            selectQuery = apiHandler.setRBCACriteria(selectQuery, apiRequest);
            
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            recoveryKeyDetails = constructRecoveryKeyJSONFromDS(ds);
            
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while error while getting recovery key details",e);
        }
        finally {
            // Both are closed even when the query failed; a failure while closing is only logged
            // and does not change the returned array.
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
            catch(Exception ex) {
                logger.log(Level.WARNING, "Exception while closing connection in BLMAPIController.getRecoveryKeyDetails", ex);
            }
        }
        return recoveryKeyDetails;
    }
    
    /**
     * Turns each row into one JSONObject keyed by the lowercased column name, in the order the
     * rows arrive.
     */
    private JSONArray constructRecoveryKeyJSONFromDS(DataSet ds) {
        JSONArray recoveryDetailsListJSON = new JSONArray();
        try {
            if (ds != null) {
                int count = ds.getColumnCount();
                while (ds.next()) {
                    JSONObject recoveryKeyObj = new JSONObject();
                    for (int i = 1; i <= count; i++) {
                        String columnName = ds.getColumnName(i);
                        Object columnValue = ds.getValue(i);
                        // When two columns share a name, only the first value is kept.
                        if (!recoveryKeyObj.has(columnName.toLowerCase())) {
                            if (columnName.equalsIgnoreCase("key_protector_id")) {
                                // Strips the braces added for the query, so "{ABC}" is returned as
                                // "ABC".
                                columnValue = columnValue.toString().replaceAll("[{}]", "");
                            }
                            if (columnName.equalsIgnoreCase("recovery_key") && columnValue != null && !BitLockerBeanUtil.validateRecoveryKey(columnValue.toString())) {
                                // Keys still stored encrypted are decrypted here with the crypto
                                // API using type 8; keys stored in clear text are shown as they are.
                                columnValue = ApiFactoryProvider.getCryptoAPI().decrypt(columnValue.toString(), 8);
                            }
                            // Null values, such as the left-joined RESOURCE_ID, become "--".
                            columnValue = columnValue==null ? "--" : columnValue;
                            recoveryKeyObj.put(columnName.toLowerCase(), columnValue);                    
                        }
                    }
                    recoveryDetailsListJSON.put(recoveryKeyObj);
                }
            }
        }
        catch(Exception e) {
            // An exception stops the loop, and the rows already added are still returned.
            logger.log(Level.SEVERE, "Exception while constructing JSON object from DataSet {0}",e);
        }
        return recoveryDetailsListJSON;
    }
}
