package com.me.smp.bitlockermanagement.core.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider {
	static private String sourceClass = BitLockerDataProvider.class.getName();
	private static Logger logger = Logger.getLogger("BLMLogger");

	@Override
	public boolean getTPMAvailable(Long groupID) throws DataAccessException {
		final String sourceMethod = "getBitLockerDriveKeyProtectorID";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		boolean tpmAvailable = false;
		SelectQuery selectQuery = null;
		Criteria criteria = null;
		try {
			selectQuery = new SelectQueryImpl(Table.getTable("BLMTPMDetail"));
			selectQuery.addJoin(new Join("BLMTPMDetail", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			criteria = new Criteria(Column.getColumn("BLMTPMDetail", "RESOURCE_ID"), groupID, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("BLMTPMDetail", "ID"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// An empty data object means no matching TPM detail row, so the result stays false.
			if (!dataObject.isEmpty()) {
				tpmAvailable = true;
			}
			return tpmAvailable;
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
			throw e;
		}
	}

	@Override
	public HashMap<String, Integer> getPolicyCountByStatus(Long blmPolicyType, Long customerID, String meTrackKey) {
		final String sourceMethod = "getPolicyCountByStatus";
		DataSet ds = null;
		Connection con = null;
		final HashMap<String, Integer> resultMap = new HashMap<>();
		SelectQuery selectQuery;
		Criteria criteria = null;
		// Defaults to EPP, so a null or unrecognised meTrackKey falls through with no extra filter
		// and counts active BitLocker policies under the EPP key.
		String key = "EPP";
		try{
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			RelationalAPI relAPI = RelationalAPI.getInstance();
			con = relAPI.getConnection();	
			
			selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			
			criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
			// The customer join and filter are added only for a positive customer id; null or zero
			// counts across all customers.
			if (customerID != null && customerID > 0) {
				selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
						Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			
			criteria = criteria.and(new Criteria(new Column("Policy","STATUS"), (Integer) 2, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(new Column("Policy","POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
			// A null blmPolicyType leaves the ACTION column unfiltered, so policies of every
			// action are counted.
			if ( blmPolicyType != null ) {
				criteria = criteria.and( new Criteria(new Column("BitLockerMgmtPolicy","ACTION"), blmPolicyType, QueryConstants.EQUAL));
			}
			
			Column policyCol = new Column("Policy","POLICY_ID");
			// DISTINCT on POLICY_ID keeps a policy from being counted more than once when joins
			// produce several rows for it.
			Column policyCountCol = policyCol.distinct().count();
			
			if (meTrackKey != null) {
				// Each tracking key adds at most one BitLockerMgmtPolicy filter or swaps the
				// aggregate column; the returned map always holds exactly one entry under the
				// chosen key.
				switch (meTrackKey) {
					case "EPP":
						key = meTrackKey;
						break;
					case "US":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "ENCRYPTION_LEVEL"), 2,
								QueryConstants.EQUAL));
						break;
					case "OSO":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "DRIVE_TYPE"), 1,
								QueryConstants.EQUAL));
						break;
					case "PP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "MACHINES_WITHOUT_TPM"), true,
								QueryConstants.EQUAL));
						break;
					case "RRK":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "IS_ROTATE_REC_KEY_ENABLED"),
								false, QueryConstants.EQUAL));
						break;
					case "DCS":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "DOMAIN_CONTROLLER_SYNC"), true,
								QueryConstants.EQUAL));
						break;
					case "TAPP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "KPT_WITH_TPM"),
								BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId(),
								QueryConstants.EQUAL));
						break;
					case "TAEPP":
						key = meTrackKey;
						criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy", "KPT_WITH_TPM"),
								BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId(),
								QueryConstants.EQUAL));
						break;
					case "MIGP":
						key = meTrackKey;
						// For the grace-period and expiry keys the selected column is replaced by
						// a DISTINCT MIN or MAX of an INTEGER-typed column, so the map value is a
						// period rather than a policy count.
						policyCol = new Column("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD");
						// The data type is set so that the aggregate is read back as an Integer,
						// matching the cast when the result is put into the map.
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().minimum();
						break;
					case "MXGP":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "PASSWORD_GRACE_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().maximum();
						break;
					case "RKMII":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "REC_KEY_EXPIRY_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().minimum();
						break;
					case "RKMXI":
						key = meTrackKey;
						policyCol = new Column("BitLockerMgmtPolicy", "REC_KEY_EXPIRY_PERIOD");
						policyCol.setDataType("INTEGER");
						policyCountCol = policyCol.distinct().maximum();
						break;
					default:
						break;
				}
			}
			
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(policyCountCol);
			ds = relAPI.executeQuery(selectQuery, con);
			// The key is seeded with 0 so that callers always find an entry even when the query
			// returns no row or a null aggregate.
			resultMap.put(key, 0);
			while (ds.next()) {
				final Object policyCount = ds.getValue(1);
				// MIN and MAX yield null when no policy matches; in that case the seeded 0 is
				// kept.
				if (policyCount != null) {
					resultMap.put(key, (Integer) policyCount);
				}
			}
			ds.close();
		}catch(Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}finally {
			// The connection and data set are closed in the finally block so they are released on
			// both the normal and the exception path.
			try {
				if (con != null) {
					con.close();
				}
				if (ds != null) {
					ds.close();
				}
			}catch (final Exception ex) {
				logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
			}		
		}
		return resultMap;
	}
	
	@Override
	public Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID) {
		// Passing 0L means no key protector type filter is applied.
		return getAssociatedPolicyCount(blmPolicyType, customerID, 0L);
	}
	
	@Override
	public Long getAssociatedPolicyCount(Long blmPolicyType, Long customerID, Long tpmDetails) {
		final String sourceMethod = "getAssociatedPolicyCount";
		SelectQuery selectQuery;
		Criteria criteria = null;
		Long associatedPolicyCount = 0L;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
			// The inner join with CFGDataToPolicy restricts the count to policies that have a
			// configuration association.
			selectQuery.addJoin(new Join("Policy", "CFGDataToPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Policy", "BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
					Join.INNER_JOIN));
			
			criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL);
						
			criteria = criteria.and(new Criteria(new Column("Policy","STATUS"), 2, QueryConstants.EQUAL));
			
			if (customerID != null && customerID > 0) {
				selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"},
						Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel","CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			}
			
			criteria = criteria.and(new Criteria(new Column("Policy","POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
			if ( blmPolicyType != null ) {
				criteria = criteria.and( new Criteria(new Column("BitLockerMgmtPolicy","ACTION"), blmPolicyType, QueryConstants.EQUAL));
			}
			
			// Only the two PIN-based key protector types add a KPT_WITH_TPM filter; any other
			// value, including the 0L passed by the two-argument overload, counts policies
			// regardless of key protector type.
			if  (tpmDetails == BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId()) {
				criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy","KPT_WITH_TPM"), BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId(), QueryConstants.EQUAL));
			} else if (tpmDetails == BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId()) {
				criteria = criteria.and(new Criteria(new Column("BitLockerMgmtPolicy","KPT_WITH_TPM"), BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId(), QueryConstants.EQUAL));
			}
			selectQuery.setCriteria(criteria);
			// DISTINCT POLICY_ID is counted so that a policy linked to several configurations
			// counts once.
			selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID").distinct().count());
			associatedPolicyCount = (long)DBUtil.getRecordCount(selectQuery);
		} 
		catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return associatedPolicyCount;
	}
	
	/**
	 * Counts managed, security-managed machines whose drive type resolves to VM; with isEncrypt
	 * set, only machines whose drives are all fully encrypted are counted.
	 */
	@Override
	public Integer getVMMachineCount(Long customerID, boolean isEncrypt) {
		final String sourceMethod = "getVMMachineCount";
		SelectQuery selectQuery;
		Criteria criteria = null;;
		int totalVMCount = 0;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));	
			selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));

			if (customerID != null && customerID > 0) {
				criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").count());
			
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
			Criteria derivedCriteria = null;
			// The customer filter is repeated inside the subquery so that the grouped drive rows
			// are already limited to the same customer as the outer query.
			if (customerID != null && customerID > 0) {
				derivedCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}
			String driveTypeColAlias = "DRIVE_TYPE";
			String encMinColAlias = "ENC_MIN_STATUS";
			String encMaxColAlias = "ENC_MAX_STATUS";
			String derivedQueryName = "deriveTypeSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"},
					Join.INNER_JOIN));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			if (derivedCriteria != null) {
				subSelectQuery.setCriteria(derivedCriteria);
			}
			subSelectQuery.addSelectColumn(resIdCol);
			Column driveTypeCol = Column.getColumn("BitLockerStatus", "DRIVE_TYPE");
			// Grouping by RESOURCE_ID collapses many drives into one row per machine, so the drive
			// type is aggregated with MIN rather than selected directly.
			Column driveTypeMinCol = driveTypeCol.minimum();
			subSelectQuery.addSelectColumn(driveTypeMinCol);
			driveTypeMinCol.setColumnAlias(driveTypeColAlias);
			
			// The encryption columns are added to the subquery only when isEncrypt is set, because
			// the outer criteria refer to their aliases.
			if (isEncrypt) {
				Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
				Column encStatusMinCol = encCol.minimum();
				Column encStatusMaxCol = encCol.maximum();
				subSelectQuery.addSelectColumn(encStatusMinCol);
				encStatusMinCol.setColumnAlias(encMinColAlias);
				subSelectQuery.addSelectColumn(encStatusMaxCol);
				encStatusMaxCol.setColumnAlias(encMaxColAlias);
				if (criteria == null) {
					// Requiring both the minimum and the maximum encryption status per resource to
					// equal FULLYENCRYPTED means every drive of the machine is fully encrypted;
					// one partly encrypted drive makes the minimum or maximum differ and drops the
					// machine.
					criteria = new Criteria(Column.getColumn(derivedQueryName, encMinColAlias),
							BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL);
				} else {
					criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMinColAlias),
							BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
				}
				criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMaxColAlias),
						BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			}
			List grpList = new ArrayList<>();
			grpList.add(resIdCol);
			GroupByClause groupBy = new GroupByClause(grpList);
			subSelectQuery.setGroupByClause(groupBy);
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			// Inner join to the derived table keeps only resources that have at least one
			// BitLocker drive row; a machine with no drives is never counted.
			selectQuery.addJoin(
					new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"},
							new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// criteria is null here only when there is no customer filter and isEncrypt is false,
			// so a fresh Criteria is started instead of chaining with and().
			if (criteria == null) {
				// The derived table reports the smallest DRIVE_TYPE per resource, so a machine
				// matches VM only when that minimum equals the VM device type id.
				criteria = new Criteria(Column.getColumn(derivedQueryName, driveTypeColAlias),
						BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeId(), QueryConstants.EQUAL);
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, driveTypeColAlias),
						BLMDataDictConstants.BitLockerDeviceType.VM.getBitLockerDeviceTypeId(), QueryConstants.EQUAL));
			}
			selectQuery.setCriteria(criteria);
			totalVMCount = DBUtil.getRecordCount(selectQuery);
		}catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return totalVMCount;
	}
	
	/**
	 * Counts managed machines that have no TPM detail row and whose BitLocker drives are all fully
	 * encrypted, optionally for one customer.
	 */
	@Override
	public Integer getWithOutTPMMachineCount(Long customerID) {
		final String sourceMethod = "getWithOutTPMMachineCount";
		SelectQuery selectQuery;
		Criteria criteria = null;
		int encWithOutTPMCount = 0;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			
			selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			selectQuery.addJoin(new Join("SecurityManagedResource", "BLMTPMDetail", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.LEFT_JOIN));
			
			// With the LEFT_JOIN to BLMTPMDetail, a null ID selects managed machines that have no
			// TPM detail row.
			criteria = new Criteria(Column.getColumn("BLMTPMDetail", "ID"), null, QueryConstants.EQUAL);
			if (customerID != null && customerID > 0) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)); 
			}
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").count());
			
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");
			Criteria derivedCriteria = null;
			if (customerID != null && customerID > 0) {
				derivedCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL); 
			}	
			String encMinColAlias = "ENC_MIN_STATUS";
			String encMaxColAlias = "ENC_MAX_STATUS";
			String derivedQueryName = "deriveTypeSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"},
					Join.INNER_JOIN));
			subSelectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
					Join.INNER_JOIN));
			if (derivedCriteria != null) {
				subSelectQuery.setCriteria(derivedCriteria);
			}
			subSelectQuery.addSelectColumn(resIdCol);
			Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
			Column encStatusMinCol = encCol.minimum();
			Column encStatusMaxCol = encCol.maximum();
			subSelectQuery.addSelectColumn(encStatusMinCol);
			encStatusMinCol.setColumnAlias(encMinColAlias);
			subSelectQuery.addSelectColumn(encStatusMaxCol);
			encStatusMaxCol.setColumnAlias(encMaxColAlias);
			// Minimum and maximum must both equal FULLYENCRYPTED, so a machine counts only when
			// all of its drives are fully encrypted.
			criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMinColAlias), BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn(derivedQueryName, encMaxColAlias), BLMDataDictConstants.ConversionStatus.FULLYENCRYPTED.getConversionStatusId(), QueryConstants.EQUAL));
			
			List grpList = new ArrayList<>();
			grpList.add(resIdCol);
			GroupByClause groupBy = new GroupByClause(grpList);
			subSelectQuery.setGroupByClause(groupBy);
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			selectQuery.addJoin(
					new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},
							Join.INNER_JOIN));
			selectQuery.setCriteria(criteria);
			encWithOutTPMCount = DBUtil.getRecordCount(selectQuery);
		}catch (Exception e) {
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", e);
		}
		return encWithOutTPMCount;
	}
	
}
