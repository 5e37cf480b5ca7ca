package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.api.v1.model.BLMKeyProtectorIdBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider {

    private static String sourceClass = BitLockerDataProvider.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");

    /**
     * Looks up the recovery key entries for a key protector ID, optionally including archived (audit) entries.
     */
    @Override
    public List getKeyProtectorIds(String kptId, Boolean isartchived) throws Exception {
        String sourceMethod = "getKeyProtectorIds";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        List keyProtectorIds = new ArrayList();
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        DataSet dataSet = null;
        Connection auditConnection = null;
        DataSet auditDataSet = null;
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long techId = 0L;
        try {
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetail"));
            // The joins to BitLockerDriveToProtectorType and BitLockerDrive are type 2, so a
            // recovery key row with no drive mapping is left out. The joins to status, resource,
            // computer and security are type 1, so their missing rows appear as null values.
            selectQuery.addJoin(new Join("BLMRecoveryKeyDetail", "BitLockerDriveToProtectorType", new String[]{"BLD2KPT_ID"}, new String[]{"BLD2KPT_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BitLockerDrive", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 2));
            selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, 1));
            selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            // The key protector ID comparison uses operator 12 with the flag set to false. The
            // audit query repeats it, so both result sets match kptId the same way.
            criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"), kptId, 12, false);
            // Rows are limited to the current customer through BitLockerDrive.CUSTOMER_ID. The
            // audit query filters on its own CUSTOMER_ID column instead, because it does not join
            // BitLockerDrive.
            criteria = criteria.and(new Criteria(Column.getColumn("BitLockerDrive", "CUSTOMER_ID"), customerID, 0));
            // Technicians without the All_Managed_Computer role only see drives on resources
            // mapped to their login. The join added here is type 2, while the other outer joins
            // are type 1, so rows with no matching UserResourceMapping entry for this technician
            // are dropped.
            if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                Join userMapJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, 0);
                selectQuery.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }

            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DEVICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "PERSISTENT_VOLUME_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "CREATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetail", "MODIFIED_TIME"));
            selectQuery.setCriteria(criteria);
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                BLMKeyProtectorIdBean blmKeyProtectorIdBean = new BLMKeyProtectorIdBean();
                blmKeyProtectorIdBean.setId((Long) dataSet.getValue("RECOVERY_KEY_ID"));
                blmKeyProtectorIdBean.setResourceId((Long) dataSet.getValue("RESOURCE_ID"));
                // Concatenating with "" turns a null KEY_PROTECTOR_ID or NAME into the text "null"
                // rather than null.
                blmKeyProtectorIdBean.setKey(dataSet.getValue("KEY_PROTECTOR_ID") + "");
                blmKeyProtectorIdBean.setName(dataSet.getValue("NAME") + "");
                // A missing friendly name is stored as an empty string, not null.
                blmKeyProtectorIdBean.setFriendlyName(dataSet.getValue("FRIENDLY_NAME") != null ? dataSet.getValue("FRIENDLY_NAME") + "" : "");
                if (dataSet.getValue("MANAGED_STATUS") != null) {
                    // A managed status of 61 is reported as 61 only when a SecurityManagedResource
                    // row exists; otherwise it becomes 62. Any other managed status is reported as
                    // 62, and a missing ManagedComputer row gives -1.
                    if (((int) dataSet.getValue("MANAGED_STATUS")) == 61) {
                        blmKeyProtectorIdBean.setResourceStatus(dataSet.getValue("SECURITY_MNGD_RESOURCE_ID") != null ? 61 : 62);
                    } else {
                        blmKeyProtectorIdBean.setResourceStatus(62);
                    }
                } else {
                    blmKeyProtectorIdBean.setResourceStatus(-1);
                }
                // The value is concatenated with "" before it is tested, so a null column turns
                // into the text "null". Both that text and an empty value are replaced with
                // "{--}".
                blmKeyProtectorIdBean.setVolumeId((dataSet.getValue("PERSISTENT_VOLUME_ID") + "").equals("") || (dataSet.getValue("PERSISTENT_VOLUME_ID") + "").equalsIgnoreCase("null") ? "{--}" : dataSet.getValue("PERSISTENT_VOLUME_ID") + "");
                blmKeyProtectorIdBean.setDriveName(dataSet.getValue("DRIVE_LETTER") + "");
                blmKeyProtectorIdBean.setCreatedTime((Long) dataSet.getValue("CREATED_TIME"));
                blmKeyProtectorIdBean.setModifiedTime((Long) dataSet.getValue("MODIFIED_TIME"));
                blmKeyProtectorIdBean.setDriveId((String) dataSet.getValue("DEVICE_ID"));
                blmKeyProtectorIdBean.setAudit(false);
                keyProtectorIds.add(blmKeyProtectorIdBean);
            }
            // The live result set is closed before the audit query runs. The finally block may
            // close it again.
            dataSet.close();
            // Audit rows are added after the live rows and are marked with setAudit(true). Their
            // setId value comes from RECOVERY_KEY_AUDIT_ID, so an ID here can overlap with a live
            // RECOVERY_KEY_ID.
            if (isartchived) {
                selectQuery = new SelectQueryImpl(Table.getTable("BLMRecoveryKeyDetailAudit"));
                selectQuery.addJoin(new Join("BLMRecoveryKeyDetailAudit", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
                selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
                selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
                criteria = new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID"), kptId, 12, false);
                criteria = criteria.and(new Criteria(Column.getColumn("BLMRecoveryKeyDetailAudit", "CUSTOMER_ID"), customerID, 0));
                // This repeats the role check from the live query so that archived keys get the
                // same per-technician visibility.
                if (!SoMUserHandler.isUserInRole(techId, "All_Managed_Computer")) {
                    Join userMapJoin = new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2);
                    Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId, 0);
                    selectQuery.addJoin(userMapJoin);
                    criteria = criteria.and(loginCrit);

                }
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FRIENDLY_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS"));
                selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "KEY_PROTECTOR_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "CREATED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "MODIFIED_TIME"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "PERSISTENT_VOLUME_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("BLMRecoveryKeyDetailAudit", "DRIVE_LETTER"));
                // The audit query uses a second connection. The finally block closes both
                // connections separately.
                auditConnection = relationalAPI.getConnection();
                auditDataSet = relationalAPI.executeQuery(selectQuery, auditConnection);
                while (auditDataSet.next()) {
                    BLMKeyProtectorIdBean blmKeyProtectorIdBean = new BLMKeyProtectorIdBean();
                    blmKeyProtectorIdBean.setId((Long) auditDataSet.getValue("RECOVERY_KEY_AUDIT_ID"));
                    blmKeyProtectorIdBean.setResourceId((Long) auditDataSet.getValue("RESOURCE_ID"));
                    blmKeyProtectorIdBean.setKey(auditDataSet.getValue("KEY_PROTECTOR_ID") + "");
                    blmKeyProtectorIdBean.setName(auditDataSet.getValue("NAME") + "");
                    blmKeyProtectorIdBean.setFriendlyName(auditDataSet.getValue("FRIENDLY_NAME") != null ? auditDataSet.getValue("FRIENDLY_NAME") + "" : "");
                    if (auditDataSet.getValue("MANAGED_STATUS") != null) {
                        if (((int) auditDataSet.getValue("MANAGED_STATUS")) == 61) {
                            blmKeyProtectorIdBean.setResourceStatus(auditDataSet.getValue("SECURITY_MNGD_RESOURCE_ID") != null ? 61 : 62);
                        } else {
                            blmKeyProtectorIdBean.setResourceStatus(62);
                        }
                    } else {
                        blmKeyProtectorIdBean.setResourceStatus(-1);
                    }
                    blmKeyProtectorIdBean.setVolumeId((auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "").equals("") || (auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "").equalsIgnoreCase("null") ? "{--}" : auditDataSet.getValue("PERSISTENT_VOLUME_ID") + "");
                    // The audit table stores DRIVE_ID and DRIVE_LETTER directly instead of getting
                    // them through BitLockerDrive. Here DRIVE_LETTER is cast, not concatenated, so
                    // a null stays null rather than becoming "null".
                    blmKeyProtectorIdBean.setCreatedTime((Long) auditDataSet.getValue("CREATED_TIME"));
                    blmKeyProtectorIdBean.setModifiedTime((Long) auditDataSet.getValue("MODIFIED_TIME"));
                    blmKeyProtectorIdBean.setDriveId((String) auditDataSet.getValue("DRIVE_ID"));
                    blmKeyProtectorIdBean.setDriveName((String) auditDataSet.getValue("DRIVE_LETTER"));
                    blmKeyProtectorIdBean.setAudit(true);
                    keyProtectorIds.add(blmKeyProtectorIdBean);
                }
                auditDataSet.close();
            }
        } catch (Exception e) {
            // The exception is logged and rethrown, so callers never receive a partial list.
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception...").toString(), e);
            throw e;
        } finally {
            // Each close is guarded by a null check because an earlier failure can leave any of
            // these resources unopened. If one close throws, the remaining closes are skipped, and
            // the error is only logged.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (auditDataSet != null) {
                    auditDataSet.close();
                }
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
                if (auditConnection != null && !auditConnection.isClosed()) {
                    auditConnection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception in closing connection...").toString(), ex);
            }
        }
        return keyProtectorIds;
    }
}
