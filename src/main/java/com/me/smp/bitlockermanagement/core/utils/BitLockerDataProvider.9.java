package com.me.smp.bitlockermanagement.core.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider {

	private static String sourceClass = BitLockerDataProvider.class.getName();
	private static Logger logger = Logger.getLogger("BLMLogger");

	@Override
	public Long getAllComputerCount(Long customerID, Long techID) {
		// The count is not narrowed by BitLocker availability.
		return getAllComputerCount(customerID, techID, false);
	}

	@Override
	public Long getAllComputerCount(Long customerID, Long techID, boolean onlyBitLockerAvailable) {
		String sourceMethod = "getAllComputerCount";
		long count = 0;
		Criteria criteria = null;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked {2}", new Object[]{sourceClass, sourceMethod, onlyBitLockerAvailable});
			SelectQuery totalCountSq = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			totalCountSq.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
			// Technicians without the All_Managed_Computer role see only resources mapped to their
			// login. Because the join is INNER, unmapped computers are excluded rather than shown
			// with nulls.
			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				totalCountSq.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}

			if(onlyBitLockerAvailable) {
				Criteria blmResourceCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), QueryConstants.EQUAL);
				blmResourceCriteria = blmResourceCriteria.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
				totalCountSq.addJoin(new Join("ManagedComputer","BLMResourceDetail", blmResourceCriteria, Join.INNER_JOIN));
			}

			// The helper runs after the optional BLMResourceDetail inner join is added, so it sees
			// that table and skips its own LEFT join. When onlyBitLockerAvailable is true, the
			// availability filter therefore stays in force. Moving this call above that block
			// would add a LEFT join first, and the inner join would be skipped.
			totalCountSq =getAllBitLockerResourceQuery(totalCountSq);

			// setCriteria replaces any criteria on the query, so every filter must already be
			// folded into this one object.
			totalCountSq.setCriteria(criteria);
			// The count is keyed on SecurityManagedResource.RESOURCE_ID.
			count = DBUtil.getRecordActualCount(totalCountSq, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {
			// Any failure is logged and 0 is returned, so callers cannot tell an error from an
			// empty result.
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Exception : ", e);
		}

		return count;
	}


	@Override
	public Long getComputerCountWithPolicy(Long customerID, Long techID) {
		String sourceMethod = "getComputerCountWithPolicy";
		long count = 0;
		Criteria criteria = null;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			SelectQuery totalCountSq = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			totalCountSq.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// A computer with several BitLocker policies yields several joined rows, so the count
			// is taken on RESOURCE_ID rather than on rows.
			totalCountSq.addJoin(new Join("Resource", "ResourcePolicy",  new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			totalCountSq.addJoin(new Join("ResourcePolicy","BitLockerMgmtPolicy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));

			// The helper runs before the technician join, and Computer is already present, so
			// OS_PLATFORM is enforced by the criteria below rather than by the helper.
			totalCountSq = getAllBitLockerResourceQuery(totalCountSq);
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				totalCountSq.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}
			totalCountSq.setCriteria(criteria);
			count = DBUtil.getRecordActualCount(totalCountSq, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {
			// Failures return 0, matching the other count methods.
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Exception : ", e);
		}

		return count;
	}

	@Override
	public DataObject getBitLockerResourceDetails(Long resourceID, Long customerID) throws DataAccessException {
		DataObject dataObject = null;
		String sourceMethod = "getBitLockerResourceDetails";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		try {
			Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			// These are LEFT joins, so the Resource row comes back even when no BitLocker detail
			// rows exist. A resource outside the customer yields no rows.
			selectQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("Resource", "BLMResourceDetailsExtension", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BLMResourceDetail", "*"));
			selectQuery.addSelectColumn(Column.getColumn("BLMResourceDetailsExtension", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		}
		catch (DataAccessException e) {
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Data Exception : ", e);
			// Unlike the count methods, this method rethrows data errors to the caller instead of
			// returning a default.
			throw e;
		}

		return dataObject;
	}

	@Override
	public Long getBitLockerUnAvailableComputerCount(Long customerID, Long techID) {
		long count = 0;
		Criteria criteria = null;
		String sourceMethod = "getBitLockerUnAvailableComputerCount";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// isAvailable false keeps only computers whose BitLocker is marked unavailable and
			// whose BitLocker add-on status is 1. Computer is already joined here, so the helper's
			// OS_PLATFORM join is skipped and the criteria below applies it.
			selectQuery = getBitLockerInstalledAndAvailableQuery(selectQuery, false);
			criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));

			if (!SoMUserHandler.isUserInRole(techID, "All_Managed_Computer")) {
				// Restrict to the computers mapped to this technician
				Join userMapJoin = new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID, QueryConstants.EQUAL);
				selectQuery.addJoin(userMapJoin);
				criteria = criteria.and(loginCrit);
			}
			selectQuery.setCriteria(criteria);
			count = DBUtil.getRecordActualCount(selectQuery, "SecurityManagedResource", "RESOURCE_ID");

		}
		catch (Exception e) {

			// Failures return 0, matching the other count methods.
			logger.log(Level.SEVERE, sourceClass+" : "+sourceMethod+":: "+"Data Exception : ", e);
		}

		return count;
	}

	/**
	 * Adds the joins that limit a ManagedComputer query to Windows computers with an active
	 * BitLocker agent component and the given BitLocker availability.
	 */
	@Override
	public SelectQuery getBitLockerInstalledAndAvailableQuery(SelectQuery selectQuery, boolean isAvailable) {

		// All table checks are taken before any join is added, so joins added below do not change
		// these flags.
		boolean managedResourceTableCheck = selectQuery.getTableList().contains(new Table("ManagedComputer"));
		boolean securityManagedResourceTableCheck = selectQuery.getTableList().contains(new Table("SecurityManagedResource"));
		boolean uesAgentStatusTableCheck = selectQuery.getTableList().contains(new Table("UESAgentStatusToResource"));
		boolean blmResourceDetailTableCheck = selectQuery.getTableList().contains(new Table("BLMResourceDetail"));
		boolean computerTableCheck = selectQuery.getTableList().contains(new Table("Computer"));
		
		// Nothing is added unless ManagedComputer is already in the query; otherwise the query is
		// returned unchanged.
		if(managedResourceTableCheck) {
			if(!securityManagedResourceTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			}

			if(!blmResourceDetailTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("BLMResourceDetail","IS_AVAILABLE"), isAvailable, QueryConstants.EQUAL));
				// The IS_AVAILABLE filter sits in the inner join condition. Computers without a
				// BLMResourceDetail row, or with a different availability value, drop out of the
				// result entirely.
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetail", criteria, Join.INNER_JOIN));
			}

			if(!computerTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
		 		criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),  1, QueryConstants.EQUAL));
		 		// The Computer join and its OS_PLATFORM filter are added only when Computer is not
		 		// already in the query. A caller that joins Computer itself must apply the
		 		// OS_PLATFORM filter on its own, as the count methods here do in their criteria.
		 		selectQuery.addJoin(new Join("ManagedComputer", "Computer" , criteria, Join.INNER_JOIN));

			}
			if (!uesAgentStatusTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("UESAgentStatusToResource", "RESOURCE_ID"), QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("UESAgentStatusToResource", "STATUS"), 1, QueryConstants.EQUAL));
				// STATUS = 1 sits in the inner join condition, so only computers whose BitLocker
				// add-on row has that status remain.
				selectQuery.addJoin(new Join("ManagedComputer", "UESAgentStatusToResource", criteria, Join.INNER_JOIN));

				Criteria addonCriteria = new Criteria(Column.getColumn("UESAgentStatusToResource", "ADD_ON_ID"), Column.getColumn("AddOns", "ADD_ON_ID"), QueryConstants.EQUAL);
				addonCriteria = addonCriteria.and(new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "BitLocker", QueryConstants.EQUAL));
				selectQuery.addJoin(new Join("UESAgentStatusToResource", "AddOns", addonCriteria, Join.INNER_JOIN));
			}

		}
		return selectQuery;
	}
	
	public static SelectQuery getAllBitLockerResourceQuery(SelectQuery selectQuery) {

		// This is the LEFT-join variant of getBitLockerInstalledAndAvailableQuery. It exposes
		// BitLocker details and add-on status columns without filtering on them, and adds only the
		// tables the query does not already have.
		boolean managedResourceTableCheck = selectQuery.getTableList()              .contains(new Table("ManagedComputer"));
		boolean securityManagedResourceTableCheck = selectQuery.getTableList() .contains(new Table("SecurityManagedResource"));
		boolean uesAgentStatusTableCheck = selectQuery.getTableList()            .contains(new Table("UESAgentStatusToResource"));
		boolean blmResourceDetailTableCheck  = selectQuery.getTableList()        .contains(new Table("BLMResourceDetail"));
		boolean blmResourceDetailsExtTableCheck  = selectQuery.getTableList()    .contains(new Table("BLMResourceDetailsExtension"));
		boolean computerTableCheck  = selectQuery.getTableList()                 .contains(new Table("Computer"));
		boolean uesComponentSubQueryCheck = selectQuery.getDerivedTables().contains("uesComponentSubQuery");
		
		if(managedResourceTableCheck) {
			if(!securityManagedResourceTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			}

			if(!blmResourceDetailTableCheck) {
				// This is a LEFT join, so computers without a BLMResourceDetail row are still
				// counted and listed.
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetail", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			
			if(!blmResourceDetailsExtTableCheck) {
				selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetailsExtension", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}

			if(!computerTableCheck) {
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL);
		 		criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),  1, QueryConstants.EQUAL));
		 		selectQuery.addJoin(new Join("ManagedComputer", "Computer" , criteria, Join.INNER_JOIN));

			}
			
			if (!uesAgentStatusTableCheck || !uesComponentSubQueryCheck) {
				String uesStatusAlias = "UES_STATUS";
				String uesRemarksAlias = "UES_REMARKS";
				String uesVersionAlias = "UES_VERSION";
				String uesDerivedQueryName = "uesComponentSubQuery";
				SelectQuery subSelectQuery = new SelectQueryImpl(
						Table.getTable("UESAgentStatusToResource"));
				subSelectQuery.addJoin(new Join("UESAgentStatusToResource",
						"AddOns", new String[] { "ADD_ON_ID" },
						new String[] { "ADD_ON_ID" }, Join.INNER_JOIN));

				Criteria addponCriteria = new Criteria(
						Column.getColumn("AddOns", "ADD_ON_NAME"),
						"BitLocker", QueryConstants.EQUAL);
				subSelectQuery.setCriteria(addponCriteria);
				Column resIdCol = Column.getColumn("UESAgentStatusToResource",
						"RESOURCE_ID");
				subSelectQuery.addSelectColumn(resIdCol);
				Column uesStatusCol = new Column("UESAgentStatusToResource",
						"STATUS");
				subSelectQuery.addSelectColumn(uesStatusCol);
				// The alias is set after the column is added to the subquery; the same Column
				// object is what the subquery holds.
				uesStatusCol.setColumnAlias(uesStatusAlias);
				Column uesRemarksCol = new Column("UESAgentStatusToResource",
						"REMARKS");
				subSelectQuery.addSelectColumn(uesRemarksCol);
				uesRemarksCol.setColumnAlias(uesRemarksAlias);

				Column uesVersionCol = new Column("UESAgentStatusToResource",
						"AGENT_VERSION");
				subSelectQuery.addSelectColumn(uesVersionCol);
				uesVersionCol.setColumnAlias(uesVersionAlias);

				DerivedTable uesDerivedTable = new DerivedTable(uesDerivedQueryName, subSelectQuery);

				// This is a LEFT join, so computers with no BitLocker add-on status row are kept
				// and the UES_STATUS, UES_REMARKS and UES_VERSION columns come back null for them.
				selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), uesDerivedTable,
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
						Join.LEFT_JOIN));

			}
			
			
		}
		
		return selectQuery;
	}


	@Override
	public Long getPrerequisitesFailedComputersCount(Long customerId, Long loginID, Integer prerequisiteStatus) {
		String sourceMethod = "getPrerequisitesFailedComputersCount";
		logger.logp(Level.INFO, sourceClass, sourceMethod, "invoked");
		long count = 0;
		Criteria criteria = null;
		try {
			SelectQuery selectQuery = getPrerequisitesQuery();
			// A null prerequisiteStatus fails on unboxing inside the try block and yields a count
			// of 0. An unknown value leaves the criteria null.
			switch (prerequisiteStatus) {
				// Status 0 also matches a null PREREQUISITE_STATUS. Resources with no extension
				// row or no recorded status are counted as status 0.
				case 0 -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), 0, QueryConstants.EQUAL)
							.or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), null, QueryConstants.EQUAL));
				case 1 -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), 1, QueryConstants.EQUAL);
				case 2 -> criteria = new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), 2, QueryConstants.EQUAL);
				default -> { }
			}

			selectQuery.setCriteria(criteria);
			// Customer and technician scope are applied by setScopeCriteria after the status
			// criteria are set.
			selectQuery = setScopeCriteria(selectQuery, customerId, loginID);
			count = DBUtil.getRecordActualCount(selectQuery, "Resource", "RESOURCE_ID");
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to fetch the Count", ex);
		}
		return count;
	}


	@Override
	public Long getComputersAvailableForEncryptionCount(Long customerId, Long loginID) {
		String sourceMethod = "getComputersAvailableForEncryptionCount";
		logger.logp(Level.INFO, sourceClass, sourceMethod, "invoked");
		long count = 0;
		try {
			SelectQuery selectQuery = getPrerequisitesQuery();
			// Only computers whose prerequisites have status 1 are candidates for encryption.
			Criteria criteria = new Criteria(new Column("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), 1, QueryConstants.EQUAL);
			String derivedQueryName = "PolicyCountSubQuery";
			SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
			subSelectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
			Criteria policyCriteria = new Criteria(Column.getColumn( "Policy",  "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
			subSelectQuery.setCriteria(policyCriteria);
			Column resIdCol = Column.getColumn("ResourcePolicy", "RESOURCE_ID");
			subSelectQuery.addSelectColumn(resIdCol);
			List grpList = new ArrayList();
			grpList.add(resIdCol);
			// Grouping by RESOURCE_ID yields one row per resource. Without it, a resource with
			// several BitLocker policies would repeat in the LEFT join.
			GroupByClause groupBy = new GroupByClause(grpList);
			subSelectQuery.setGroupByClause(groupBy);

			// Left join on resources that already have a BitLocker policy, then keep only those without one
			DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);
			// The derived table is joined on Resource, so getPrerequisitesQuery must already
			// include Resource.
			selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

			// Null here means the LEFT join found no BitLocker policy, which turns the join into
			// "prerequisites met and no BitLocker policy yet".
			criteria = criteria.and(new Criteria(Column.getColumn("PolicyCountSubQuery", "RESOURCE_ID"), null, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			selectQuery = setScopeCriteria(selectQuery, customerId, loginID);

			count = DBUtil.getRecordActualCount(selectQuery, "Resource", "RESOURCE_ID");

		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to fetch the Count", ex);
		}
		return count;
	}

}
