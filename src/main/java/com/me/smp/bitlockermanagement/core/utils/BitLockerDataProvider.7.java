package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyViewBean;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider {
    private static String sourceClass = BitLockerDataProvider.class.getName();
    private static Logger logger = Logger.getLogger("BLMLogger");

    @Override
    public SelectQuery getManagedSystemQuery(SelectQuery selectQuery, Long customerId, boolean isView) {
        String sourceMethod = "getManagedSystemQuery";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        Criteria criteria = null;
        Join join = null;
        try {
            // A null customerId still yields an equality criterion, while zero or a negative id
            // adds no customer filter at all, so both subqueries then aggregate drives across
            // every customer.
            if (customerId == null || customerId > 0) {
                criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            }
            // This one Join instance and the group-by clause are shared by both derived
            // subqueries, so changing either changes both aggregations.
            join = new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
            List grpList = new ArrayList();
            grpList.add(resIdCol);
            GroupByClause groupBy = new GroupByClause(grpList);
            // Total Disk Size Col and Drive Type Queries
            if (isView) {
                String diskSizeColAlias = "TOTAL_DISK_SIZE";
                String driveTypeColAlias = "DRIVE_TYPE";
                String derivedQueryName = "DiskSizeAndTypeSubQuery";
                SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
                subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
                subSelectQuery.addJoin(join);
                if (criteria != null) {
                    subSelectQuery.setCriteria(criteria);
                }
                subSelectQuery.addSelectColumn(resIdCol);
                Column driveSizeCol = Column.getColumn("BitLockerStatus", "DRIVE_SIZE");
                Column driveSizeCountCol = driveSizeCol.summation();
                subSelectQuery.addSelectColumn(driveSizeCountCol);
                driveSizeCountCol.setColumnAlias(diskSizeColAlias);
                Column driveTypeCol = Column.getColumn("BitLockerStatus", "DRIVE_TYPE");
                Column driveTypeMinCol = driveTypeCol.minimum();
                subSelectQuery.addSelectColumn(driveTypeMinCol);
                driveTypeMinCol.setColumnAlias(driveTypeColAlias);
                subSelectQuery.setGroupByClause(groupBy);
                DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
                selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, diskSizeColAlias, diskSizeColAlias));
                selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, driveTypeColAlias, driveTypeColAlias));
            }
            // For Enc Status , Enc %, and other Min and Max Queries
            String encMinColAlias = "ENC_MIN_STATUS";
            String encMaxColAlias = "ENC_MAX_STATUS";
            String encPercentageColAlias = "ENC_AVG_STATUS";
            String maxEncPercentageColAlias = "ENC_MAX_PERCENTAGE";
            String encMinMaxQueryName = "EncMinMaxStatusSubQuery";
            SelectQuery encMinSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            encMinSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            encMinSelectQuery.addJoin(join);
            if (criteria != null) {
                encMinSelectQuery.setCriteria(criteria);
            }
            Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
            Column encStatusMinCol = encCol.minimum();
            Column encStatusMaxCol = encCol.maximum();
            encMinSelectQuery.addSelectColumn(resIdCol);
            encMinSelectQuery.addSelectColumn(encStatusMinCol);
            encStatusMinCol.setColumnAlias(encMinColAlias);
            encStatusMinCol.setColumnName(encMinColAlias);
            encStatusMinCol.setDataType("INTEGER");
            encMinSelectQuery.addSelectColumn(encStatusMaxCol);
            encStatusMaxCol.setColumnAlias(encMaxColAlias);
            encStatusMaxCol.setColumnName(encMaxColAlias);
            encStatusMaxCol.setDataType("INTEGER");
            Column encPerCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_PERCENTAGE");
            Column encPercentageAvgCol = encPerCol.average();
            encMinSelectQuery.addSelectColumn(encPercentageAvgCol);
            encPercentageAvgCol.setColumnAlias(encPercentageColAlias);
            encPercentageAvgCol.setDataType("INTEGER");
            encPercentageAvgCol.setColumnName(encPercentageColAlias);
            Column encPercentageMaxCol = encPerCol.maximum();
            encMinSelectQuery.addSelectColumn(encPercentageMaxCol);
            encPercentageMaxCol.setColumnAlias(maxEncPercentageColAlias);
            encPercentageMaxCol.setDataType("INTEGER");
            encPercentageMaxCol.setColumnName(maxEncPercentageColAlias);
            encMinSelectQuery.setGroupByClause(groupBy);
            DerivedTable encMinDerivedTable = new DerivedTable(encMinMaxQueryName, encMinSelectQuery);
            selectQuery.addJoin(new Join(Table.getTable("Resource"), encMinDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The encryption subquery is always inner-joined, even when isView is false, so
            // resources with no BitLockerStatus row drop out of the count queries; only the
            // projected columns depend on isView.
            if (isView) {
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMinColAlias, encMinColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMaxColAlias, encMaxColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encPercentageColAlias, encPercentageColAlias));
                selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, maxEncPercentageColAlias, maxEncPercentageColAlias));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Data Exception : ").toString(), e);
        }
        return selectQuery;
    }

    @Override
    public Long getComputerForCountCard(Properties countProperties, String cardName) {
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long count = 0L;
        Long customerId = 0L;
        // Single-element arrays are used so that the IN operator receives a value list in every
        // branch.
        Integer[] min = {-1};
        Integer[] max = {-1};
        int minQueryConstant = QueryConstants.IN;
        int maxQueryConstant = QueryConstants.IN;
        String sourceMethod = "getComputerForCountCard";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        try {
            customerId = (Long) countProperties.get("custId");
            selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            selectQuery = getAllBitLockerResourceQuery(selectQuery);
            // Passing false only joins the encryption subquery so that its aliases can be used in
            // the criteria below; it adds no view columns.
            selectQuery = getManagedSystemQuery(selectQuery, customerId, false);
            criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            // Both isMeTracker and techId must be present in the properties, otherwise unboxing
            // throws before any query runs; techId alone narrows the count to mapped resources.
            if (!((Boolean) countProperties.get("isMeTracker")) && !SoMUserHandler.isUserInRole((Long) countProperties.get("techId"), "All_Managed_Computer")) {
                Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), countProperties.get("techId"), QueryConstants.EQUAL);
                selectQuery.addJoin(userMapJoin);
                criteria = criteria.and(loginCrit);
            }
            // Cards are decided by the per-resource minimum and maximum ENCRYPTION_STATUS across
            // its drives, so a machine counts as fully encrypted only when every drive reports 1,
            // and as fully decrypted only when every drive reports 0.
            if (cardName.equalsIgnoreCase("FullyEncrypted")) {
                min = max = new Integer[]{1};
            } else if (cardName.equalsIgnoreCase("FullyDecrypted")) {
                min = max = new Integer[]{0};
            } else if (cardName.equalsIgnoreCase("EncryptionInprogress")) {
                // In-progress means the lowest drive status is 0, 2 or 4 and the highest is 2 or
                // 4; for example, drives at 0 and 2 qualify, while drives at 0 and 1 do not.
                min = new Integer[]{0, 2, 4};
                max = new Integer[]{2, 4};
                minQueryConstant = QueryConstants.IN;
                maxQueryConstant = QueryConstants.IN;
            } else if (cardName.equalsIgnoreCase("PartiallyEncrypted")) {
                // Partially encrypted needs an average percentage other than 100 together with at
                // least one drive at 100 percent; for example, drives at 100 and 40 average 70 and
                // qualify.
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_AVG_STATUS"), new Integer[]{100}, QueryConstants.NOT_IN));
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_PERCENTAGE", "ENC_MAX_PERCENTAGE"), 100, QueryConstants.EQUAL));
            }
            // An unknown card name leaves min and max at {-1}, so it matches only resources whose
            // drive status is -1.
            if (!cardName.equalsIgnoreCase("PartiallyEncrypted")) {
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MIN_STATUS"), min, minQueryConstant));
                criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_STATUS"), max, maxQueryConstant));
            }

            // This replaces any criteria already set on the query, so the customer filter is
            // restated here instead of being inherited.
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());

            conn = relApi.getConnection();
            ds = relApi.executeQuery(selectQuery, conn);
            // The query returns one distinct-count row; a null value leaves the count at 0.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    count = Long.parseLong(value.toString());
                }
            }
        } catch (QueryConstructionException | SQLException ex) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Unable to fetch Computer Count for the Card ").append(cardName).toString(), ex);
        } finally {
            // The data set is closed before its connection, and close failures are logged, not
            // thrown.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Unable to fetch Encrypted Computer Count to machine:").toString(), ex);
            }
        }
        return count;
    }

    @Override
    public ArrayList getBitLockerDriveAvailableKeyProtectorID(Long bldId) throws Exception {
        String sourceMethod = "getBitLockerDriveAvailableKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        String kptName = "";
        Criteria criteria = new Criteria(Column.getColumn("BLMAvailableKeyProtector", "BLD_ID"), bldId, QueryConstants.EQUAL);
        ArrayList kptNames = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
            selectQuery.addJoin(new Join("BitLockerDrive", "BLMAvailableKeyProtector", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "KPT_ID"));
            selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "AVAILABLE_KEY_PROTECTOR_ID"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                // Each entry is a map with "id" holding the protector type number and "name"
                // holding its resolved label; an empty list means the drive has no available
                // protectors.
                Iterator iterator = dataObject.getRows("BLMAvailableKeyProtector");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    HashMap hashMap = new HashMap();
                    // KPT_ID is unboxed as an Integer, so a null or non-integer column value
                    // throws here.
                    int id = (Integer) row.get("KPT_ID");
                    String name = BitLockerBeanUtil.getKeyProtectorType(id);
                    hashMap.put("id", id);
                    hashMap.put("name", name);
                    kptNames.add(hashMap);
                }
            }
            return kptNames;
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }

    }

    /**
     * This is an upsert keyed on resource, drive and key protector: the first view inserts a row,
     * and later views only refresh VIEWED_TIME.
     */
    @Override
    public void setBitLockerChangeRecoveryKey(BLMRecoveryKeyViewBean bitLockerChangeRecoveryKey) throws Exception {
        String sourceMethod = "setBitLockerChangeRecoveryKey";
        DataObject dataObject = null;
        Criteria criteria = null;
        try {
            logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
            criteria = new Criteria(Column.getColumn("BLMChangeRecoveryKey", "RESOURCE_ID"), bitLockerChangeRecoveryKey.getResourceId(), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_ID"), bitLockerChangeRecoveryKey.getDriveId(), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("BLMChangeRecoveryKey", "KEY_PROTECTOR_ID"), bitLockerChangeRecoveryKey.getKptId(), QueryConstants.EQUAL));
            dataObject = SyMUtil.getPersistence().get("BLMChangeRecoveryKey", criteria);
            if ((dataObject == null) || (dataObject.isEmpty())) {
                dataObject = SyMUtil.getPersistence().constructDataObject();
                Row row = new Row("BLMChangeRecoveryKey");
                row.set("RESOURCE_ID", bitLockerChangeRecoveryKey.getResourceId());
                row.set("KEY_PROTECTOR_ID", bitLockerChangeRecoveryKey.getKptId());
                row.set("DRIVE_ID", bitLockerChangeRecoveryKey.getDriveId());
                row.set("DRIVE_LETTER", bitLockerChangeRecoveryKey.getDriveLetter());
                row.set("VIEWED_TIME", bitLockerChangeRecoveryKey.getViewedTime());
                dataObject.addRow(row);
            } else {
                // If several rows match the key, only the first one is updated.
                Row row = dataObject.getRow("BLMChangeRecoveryKey");
                row.set("VIEWED_TIME", bitLockerChangeRecoveryKey.getViewedTime());
                dataObject.updateRow(row);
            }
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
    }

    @Override
    public DataObject getBitlockerChangeRecoveryKey(Long customerID) throws DataAccessException {
        String sourceMethod = "getBitlockerChangeRecoveryKey";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BLMChangeRecoveryKey"));
            // The criteria refer to Resource before its join is added, which works because joins
            // and criteria are only combined when the query runs; the SecurityManagedResource join
            // keeps only security-managed resources.
            selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.addJoin(new Join("BLMChangeRecoveryKey", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "CHANGE_REC_KEY_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "DRIVE_LETTER"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "KEY_PROTECTOR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BLMChangeRecoveryKey", "VIEWED_TIME"));
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            // VIEWED_TIME is divided by 1000 in the returned DataObject only, for example
            // 1700000000123 becomes 1700000000; the change is not persisted because update is
            // never called.
            Iterator<Row> iterator = dataObject.getRows("BLMChangeRecoveryKey");
            Row changeRecKeyRow;
            long time = 0;
            while (iterator.hasNext()) {
                changeRecKeyRow = iterator.next();
                // A null VIEWED_TIME throws on unboxing and aborts the whole read.
                time = (Long) changeRecKeyRow.get("VIEWED_TIME");
                time = time / 1000;
                changeRecKeyRow.set("VIEWED_TIME", time);
                dataObject.updateRow(changeRecKeyRow);
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
        return dataObject;
    }

    @Override
    public String getDriveLetter(Long bldId) throws DataAccessException {
        String sourceMethod = "getBitLockerDriveKeyProtectorID";
        logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
        String driveLetter = "";
        Criteria criteria = new Criteria(Column.getColumn("BitLockerDrive", "BLD_ID"), bldId, QueryConstants.EQUAL);
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("BitLockerDrive", criteria);
            if (!dataObject.isEmpty()) {
                // An empty string is returned when there is no drive row, so callers cannot tell a
                // missing drive from a blank letter.
                driveLetter = (String) dataObject.getFirstValue("BitLockerDrive", "DRIVE_LETTER");
            }
            return driveLetter;
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod).append(":: ").append("Exception : ").toString(), e);
            throw e;
        }
    }

}
