/*
 * Exports the BitLocker recovery keys of managed computers to CSV files under the server home,
 * with one set of files for each customer the caller may see. generateRecoveryKeyAllComputer first
 * checks the caller's role and collects customer IDs: all customers of the login user in MSP mode,
 * or the current customer otherwise. It then builds one query that joins managed computers to
 * their BitLocker drives, encryption status and recovery key details, and runs it once per
 * customer with that customer's criteria. Each row becomes a comma-separated line through
 * appendValueTrailingComma, stored keys flagged as encrypted are decrypted, and the output is cut
 * into files of 5000 rows. A security one-line log entry records success or failure on every exit.
 */
package com.me.smp.bitlockermanagement.api.v1.service;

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
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.security.CryptoAPI;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.common.api.v1.model.StatusBean;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class BitLockerOPBeanUtil extends BitLockerBeanUtil {

    private static final Logger LOGGER = Logger.getLogger("BLMLogger");
    private static final String SOURCE_CLASS = BitLockerOPBeanUtil.class.getName();

    /**
     * Returns one of three things: the denial message when a role check fails, the location
     * message on success, or null when an exception is caught, because result has not been set yet
     * at that point. Exceptions inside the try block are logged and not rethrown.
     */
    public String generateRecoveryKeyAllComputer() throws DataAccessException {
        Connection connection = null;
        DataSet dataSet = null;
        final String sourceMethod = "generateRecoveryKeyAllComputer";
        LOGGER.log(Level.INFO, "{0} : Entered into: {1}", new Object[]{SOURCE_CLASS, sourceMethod});
        String result = null;
        final CryptoAPI crypto = ApiFactoryProvider.getCryptoAPI();
        Set<Long> customerIDSet = new HashSet<Long>();
        Long customerID = null;
        Long userId = null;
        Long techId = null;
        String userName = null;
        // Starts as the success name. Every failure path rewrites it before leaving, so the
        // finally block logs the right outcome.
        String oneLineMethodName = "EXPORT_ALL_REC_KEY_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();

        try {
            int count = 0;
            int partNumber = 0;

            // MSP mode requires the CA_Write role. The customer IDs are taken from the CUSTOMER_ID
            // entry of each map, and the set drops duplicates. With a null or empty list the set
            // stays empty, so no files are written but the success message is still returned.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                if (!SoMUserHandler.isUserInRole(userId, "CA_Write")) {
                    result = "You are not allowed to do this Operation";
                    oneLineMethodName = "EXPORT_ALL_REC_KEY_FAIL";
                    return result;
                }

                userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                List<Map<Long, String>> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                if (customerList != null && customerList.size() > 0) {
                    Iterator itr = customerList.iterator();
                    while (itr.hasNext()) {
                        HashMap map = (HashMap) itr.next();
                        // Concatenating with "" lets the value be a Long or a String. A missing
                        // entry gives the text "null", which fails to parse and ends in the catch
                        // block.
                        customerID = Long.parseLong("" + map.get("CUSTOMER_ID"));
                        customerIDSet.add(customerID);
                    }
                }
            } else {
                // Outside MSP mode, the All_Managed_Computer role is checked only for a positive
                // tech ID. A null or zero ID skips the check.
                techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                if ((techId != null && techId > 0) && !SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                    result = "You are not allowed to do this Operation";
                    oneLineMethodName = "EXPORT_ALL_REC_KEY_FAIL";
                    return result;
                }
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
                userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                customerIDSet.add(customerID);
            }

            // Limiting the protector join to the recovery KPT_ID keeps other protector types from
            // adding key detail rows. Because the joins to drives and keys are LEFT joins,
            // computers without a drive or recovery key still appear, with null columns that are
            // later written as "--".
            Criteria joinCriteria = new Criteria(Column.getColumn("BitLockerDrive", "BLD_ID"), Column.getColumn("BitLockerDriveToProtectorType", "BLD_ID"), QueryConstants.EQUAL);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("BitLockerDriveToProtectorType", "KPT_ID"), BitLockerDataConstants.RECOVERY_KPT_ID, QueryConstants.EQUAL));
            String uesStatusAlias = "UES_STATUS";
            String uesDerivedQueryName = "uesComponentSubQuery";
            final RelationalAPI relationalAPI = RelationalAPI.getInstance();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "BitLockerDrive", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", joinCriteria, Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("Resource", "NAME"));
            selectQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_STATUS"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "BLD_ID"));
            selectQuery.addSelectColumn(new Column("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "RECOVERY_KEY"));
            selectQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail", "ENC_STATUS"));
            selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);
            // The UES_STATUS column is selected from the uesComponentSubQuery alias and is later
            // read by that alias.
            selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesStatusAlias, uesStatusAlias));
            List sortColumns = selectQuery.getSortColumns();
            // When the query has no sort column, it falls back to sorting by Resource NAME.
            if (sortColumns.size() < 1) {
                selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
                LOGGER.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[]{SOURCE_CLASS, sourceMethod});
            }
            // The counters are reset for each customer, so part numbering restarts at 1 in each
            // customer's directory.
            for (Long customerId : customerIDSet) {
                count = 0;
                partNumber = 0;
                Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                criteria = criteria.and((new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), BLMConstants.MANAGED_COMPUTER, QueryConstants.EQUAL)));
                // setCriteria replaces the previous customer's criteria on the shared query. Each
                // run is limited to this customer's computers whose MANAGED_STATUS equals
                // MANAGED_COMPUTER.
                selectQuery.setCriteria(criteria);
                connection = relationalAPI.getConnection();
                dataSet = relationalAPI.executeQuery(selectQuery, connection);
                // Gives the path <server.home>/BLMRecKey/<userName>__ID__<userId>/<customerId>,
                // which is created if it does not exist.
                String dirName = System.getProperty("server.home") + File.separator + "BLMRecKey" + File.separator + userName + "__ID__" + userId + File.separator + customerId;
                if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(dirName)) {
                    ApiFactoryProvider.getFileAccessAPI().createDirectory(dirName);
                }
                long currentTime = System.currentTimeMillis();
                // The timestamp is taken once per customer at second resolution. All parts for
                // that customer share it, as in BLM_<timestamp>( 2 ).csv.
                String timeStamp = new SimpleDateFormat("dd_MM_yyyy__HH_mm_ss").format(currentTime);
                String fileName = dirName + File.separator + "BLM_" + timeStamp;
                LOGGER.log(Level.INFO, "{0} ::: BLM File Created and File Path = {1}", new Object[]{SOURCE_CLASS, fileName});
                StringBuilder columnHeaderString = new StringBuilder();
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder columnStringBuilder = new StringBuilder();
                String data = null;
                // This header is used only for the final part. Appending rows to a StringBuilder
                // changes it, so each full part gets its header from columnStringBuilder, which is
                // rebuilt for every part.
                columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.COMP_NAME"), Boolean.FALSE);
                columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("blm.addon.status"), Boolean.FALSE);
                columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("dc.common.DRIVE_NAME"), Boolean.FALSE);
                columnHeaderString = appendValueTrailingComma(columnHeaderString, "KEY PROTECTOR ID", Boolean.FALSE);
                columnHeaderString = appendValueTrailingComma(columnHeaderString, "RECOVERY KEY", Boolean.FALSE);
                columnHeaderString = appendValueTrailingComma(columnHeaderString, I18N.getMsg("blm.views.ENCRYPTION_STATUS"), Boolean.TRUE);
                while (dataSet.next()) {
                    String encStatusString = null;
                    Integer encryptionStatus = null;
                    Boolean encStatus = null;
                    String driveLetter = (String) dataSet.getValue("DRIVE_LETTER");
                    String keyProtector = (String) dataSet.getValue("KEY_PROTECTOR_ID");
                    String recoveryKey = (String) dataSet.getValue("RECOVERY_KEY");
                    encryptionStatus = (Integer) dataSet.getValue("ENCRYPTION_STATUS");
                    // The regex removes every brace, so {AB-CD} becomes AB-CD. A missing protector
                    // ID becomes "--".
                    keyProtector = (keyProtector != null) ? keyProtector.replaceAll("[{}]*", "") : "--";
                    // Status text is looked up only when ENCRYPTION_STATUS is present. Otherwise
                    // the column is written as "--".
                    if (encryptionStatus != null) {
                        String i18nValue = setManagedSystemI18nValue(encryptionStatus);
                        StatusBean statusBean = getEncryptionStatusBean(i18nValue);
                        encStatusString = statusBean.getStatus();
                    }
                    // UES_STATUS is read as a string and parsed. A null value counts as 0, and
                    // only the value 1 gives the enabled label.
                    int componentStatus = dataSet.getValue(uesStatusAlias) != null ? Integer.parseInt((String) dataSet.getValue(uesStatusAlias)) : 0;
                    String bitlockerComponentStatus;
                    if (componentStatus == 1) {
                        bitlockerComponentStatus = com.adventnet.i18n.I18N.getMsg("dc.security_addon.component.enabled", new Object[0]);
                    } else {
                        bitlockerComponentStatus = com.adventnet.i18n.I18N.getMsg("dc.security_addon.component.yet_to_enable", new Object[0]);
                    }
                    encStatus = (Boolean) dataSet.getValue("ENC_STATUS");
                    // A null or empty key, or the literal 000000, is written as "--". When
                    // ENC_STATUS is true the key is decrypted with mode 8, and an empty result
                    // also becomes "--". When it is false, the stored value is written as is.
                    if (recoveryKey != null && !recoveryKey.isEmpty() && !recoveryKey.equals("000000")) {
                        if (encStatus) {
                            recoveryKey = crypto.decrypt(recoveryKey, 8);
                            if (recoveryKey.isEmpty()) {
                                recoveryKey = "--";
                            }
                        }
                    } else {
                        recoveryKey = "--";
                    }
                    // The values follow the header's column order, and the encryption status ends
                    // the line.
                    stringBuilder = appendValueTrailingComma(stringBuilder, (String) dataSet.getValue("NAME"), Boolean.FALSE);
                    stringBuilder = appendValueTrailingComma(stringBuilder, bitlockerComponentStatus, Boolean.FALSE);
                    stringBuilder = appendValueTrailingComma(stringBuilder, (driveLetter != null) ? driveLetter : "--", Boolean.FALSE);
                    stringBuilder = appendValueTrailingComma(stringBuilder, (keyProtector != null) ? keyProtector : "--", Boolean.FALSE);
                    stringBuilder = appendValueTrailingComma(stringBuilder, recoveryKey, Boolean.FALSE);
                    stringBuilder = appendValueTrailingComma(stringBuilder, (encStatusString != null) ? encStatusString : "--", Boolean.TRUE);
                    ++count;
                    // Split the export into a new file every 5000 rows.
                    if (count == 5000) {
                        // The header is rebuilt into a fresh builder, so this part's file starts
                        // with its own header line.
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, I18N.getMsg("dc.common.COMP_NAME"), Boolean.FALSE);
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, I18N.getMsg("blm.addon.status"), Boolean.FALSE);
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, I18N.getMsg("dc.common.DRIVE_NAME"), Boolean.FALSE);
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, "KEY PROTECTOR ID", Boolean.FALSE);
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, "RECOVERY KEY", Boolean.FALSE);
                        columnStringBuilder = appendValueTrailingComma(columnStringBuilder, I18N.getMsg("blm.views.ENCRYPTION_STATUS"), Boolean.TRUE);
                        data = (!stringBuilder.toString().equalsIgnoreCase("")) ? columnStringBuilder.append(stringBuilder).toString() : "";
                        // partNumber numbers the files per customer. For example, 12000 rows give parts
                        // (1) and (2) with 5000 rows each and part (3) with 2000 rows.
                        partNumber++;
                        if (data != null && !data.isEmpty()) {
                            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName + "( " + partNumber + " )" + ".csv", data.getBytes());

                        }
                        LOGGER.log(Level.INFO, "{0}: New File created : {1}({2}).csv", new Object[]{sourceMethod, fileName, partNumber});
                        // All buffers are cleared so that the next part starts empty.
                        count = 0;
                        data = null;
                        stringBuilder = new StringBuilder();
                        columnStringBuilder = new StringBuilder();
                    }
                }
                // The final part gets its own number. With zero rows, or exactly 5000 rows, the
                // buffer is empty, so no file is written even though partNumber has advanced. For
                // zero rows the directory has still been created.
                partNumber++;
                data = (!stringBuilder.toString().equalsIgnoreCase("")) ? columnHeaderString.append(stringBuilder).toString() : "";
                if (data != null && !data.isEmpty()) {
                    ApiFactoryProvider.getFileAccessAPI().writeFile(fileName + "( " + partNumber + " )" + ".csv", data.getBytes());
                }
                // Each customer's dataset and connection are closed before the next customer gets
                // a new connection.
                dataSet.close();
                connection.close();
            }
            // The success message is set only after every customer has been processed.
            result = "Results are located in DesktopCentral_Server_Home /BLMRecKey/ username / customer / BLM_[time]_[Count].csv";
            // Only the success path records the executing user in the log entry.
            oneLineLoggerObj.put("EXECUTED_BY", userName);
        } catch (Exception e) {
            // The exception is logged, the entry is marked as failed, and the method returns
            // result, which is null unless the success message had already been set.
            LOGGER.log(Level.SEVERE, new StringBuilder().append(SOURCE_CLASS).append(" : ").append(sourceMethod).append(":: ").append("Exception occurred : ").toString(), e);
            oneLineMethodName = "EXPORT_ALL_REC_KEY_FAIL";
            return result;
        }
        finally {
            // The finally block closes the resources left open when an exception interrupts a
            // customer. On normal completion they were already closed in the loop and are closed
            // again here. Errors while closing are only logged.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
               LOGGER.log(Level.SEVERE, new StringBuilder().append(SOURCE_CLASS).append(" : ").append(sourceMethod).append(":: ").append("Exception in closing connection ...").toString(), ex);
            }
            // Runs on every exit from the try block. The early returns for missing roles log under
            // the failure name, without EXECUTED_BY.
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return result;
    }

    /**
     * StringBuilder.append(Object) writes a null value as the text null. Values are written
     * unquoted, followed by either a comma or a newline.
     */
    private static StringBuilder appendValueTrailingComma(StringBuilder stringBuilder, Object value, Boolean isNewLine) {
        stringBuilder.append(value);
        stringBuilder.append(isNewLine ? "\n" : ",");
        return stringBuilder;
    }
}
