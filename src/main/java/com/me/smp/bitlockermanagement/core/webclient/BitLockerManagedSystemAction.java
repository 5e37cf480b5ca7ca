/*
 * Builds the query behind the BitLocker managed-systems report view. setCriteria acts only for
 * view "BitLockerManagedSystemReportView": it first calls getManagedSystemQuery to left-join a
 * per-resource drive-aggregate derived table, then left-joins a derived table of BitLocker
 * policies, and ANDs request-parameter filters onto a customer and OS_PLATFORM 1 base criteria. It
 * then passes the query to BitLockerDataProvider.getAllBitLockerResourceQuery, adds a default sort
 * when none exists, and selects three columns from uesComponentSubQuery, a table this class never
 * joins itself. setSortColumn runs the parent's sort handling and, only when that leaves no sort,
 * maps the requested column name to a derived-table column. The encStatus parameter picks the same
 * derived table name in all three methods, so their table names must stay in step.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BitLockerManagedSystemAction extends DCViewRetrieverAction{

	private static Logger logger=Logger.getLogger("WebClientLogger");
	private static String sourceClass=BitLockerManagedSystemAction.class.getName();

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		String sourceMethod="setCriteria";
		// The unique id is compared case-insensitively here but with exact equals in
		// setSortColumn, so a differently cased view name gets criteria but no custom sort.
		String viewName=viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		// The same customer id filters the outer query and both derived tables, and it is recorded
		// with the export event.
		Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
		Criteria criteria = null;
		logger.logp(Level.INFO, sourceClass, sourceMethod,"Entered for the viewName: "+viewName);
		try {
			String tpmAvailable=null;
			String resourcePolicy=null;
			String encStatus=null;
			String authStatus=null;
			String prerequisiteStatus=null;
			String blmAvailable=null;

			// The parameter names differ from the variables they feed: "managedComputers" goes to
			// resourcePolicy and "bitlockerAvailable" goes to blmAvailable. For every filter
			// below, null or "all" in any case adds nothing, and a value matching no branch also
			// adds nothing.
			resourcePolicy=request.getParameter("managedComputers");
			tpmAvailable=request.getParameter("tpmAvailable");
			encStatus=request.getParameter("encStatus");
			prerequisiteStatus=request.getParameter("prerequisiteStatus");
			blmAvailable=request.getParameter("bitlockerAvailable");

			// These aliases must match the column names exposed by uesComponentSubQuery, because
			// they are selected from it once the filters are built.
			String uesStatusAlias = "UES_STATUS";
			String uesRemarksAlias = "UES_REMARKS";
			String uesVersionAlias = "UES_VERSION";
			String uesDerivedQueryName = "uesComponentSubQuery";
			if (viewName.equalsIgnoreCase("BitLockerManagedSystemReportView")) {
				// This must run before the encStatus filters, which reference
				// EncMinMaxStatusSubQuery or EncStatusUnknownSubQuery columns that exist only
				// after this join. It returns the same query object it was given.
				selectQuery = getManagedSystemQuery(selectQuery, customerId, encStatus);
				String policyIDAlias = "BLM_POLICY_ID";
				String policyNameAlias = "BLM_POLICY_NAME";
				String derivedQueryName = "PolicyCountSubQuery";

				// One row per assignment of a policy with POLICY_TYPE "BitLocker", STATUS 2 and
				// IS_DELETED false. Under SQL join rules, a resource with two such policies yields
				// two outer rows.
				SelectQuery subSelectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
				subSelectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));

				Criteria policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);

				Column resIdCol = Column.getColumn("ResourcePolicy", "RESOURCE_ID");
				subSelectQuery.addSelectColumn(resIdCol);
				Column policyIDCol = new Column("Policy", "POLICY_ID");
				subSelectQuery.addSelectColumn(policyIDCol);
				policyIDCol.setColumnAlias(policyIDAlias);

				Column policyNameCol = new Column("Policy", "POLICY_NAME");
				subSelectQuery.addSelectColumn(policyNameCol);
				policyNameCol.setColumnAlias(policyNameAlias);

				Criteria publishedPolicyCriteria = new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
				publishedPolicyCriteria = publishedPolicyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
				policyCriteria = policyCriteria.and(publishedPolicyCriteria);
				subSelectQuery.setCriteria(policyCriteria);

				DerivedTable deviceDerivedTable = new DerivedTable(derivedQueryName, subSelectQuery);

				// LEFT_JOIN keeps resources that have no matching policy, with BLM_POLICY_ID null.
				// The withOutPolicy filter depends on that null.
				selectQuery.addJoin(new Join(Table.getTable("Resource"), deviceDerivedTable, new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
				selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, policyIDAlias, policyIDAlias));
				selectQuery.addSelectColumn(Column.getColumn(derivedQueryName, policyNameAlias, policyNameAlias));
				// Computer is not joined in this class, so the OS_PLATFORM term relies on the view
				// query already containing that table.
				criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,
						QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
						Integer.valueOf(1), QueryConstants.EQUAL));
				// Mapping: "0" matches TPM_STATUS 0 or null, "1" matches 1 or 2, and "2" matches
				// 3. The OR is built before it is ANDed, so it stays grouped, for example customer
				// AND platform AND (TPM_STATUS=0 OR TPM_STATUS IS NULL).
				if(tpmAvailable != null && !tpmAvailable.equalsIgnoreCase("all")){
					switch (tpmAvailable) {
					case "0":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"),
								Integer.valueOf(0), QueryConstants.EQUAL)
								.or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"), null, QueryConstants.EQUAL)));
						break;
					case "1":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"),
								Integer.valueOf(1), QueryConstants.EQUAL)
								.or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"),
										Integer.valueOf(2), QueryConstants.EQUAL)));
						break;
					case "2":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "TPM_STATUS"),
								Integer.valueOf(3), QueryConstants.EQUAL));
						break;
					}
				}

				// min and max start as {-1}. An encStatus that matches no branch keeps them and
				// still reaches the min/max comparisons below. For example, "Foo" compares both
				// aggregates with {-1}.
				if (encStatus != null && !encStatus.equalsIgnoreCase("all")) {
					Integer min[]={-1};
					Integer max[]={-1};
					int minQueryConstant=8;
					int maxQueryConstant=8;

					if (encStatus.equalsIgnoreCase("FullyEncrypted")) {
						// FullyEncrypted passes {1} for both aggregates, and FullyDecrypted passes
						// {0}. Sharing one array is harmless because neither array is modified.
						min=max=new Integer[]{1};
					} else if (encStatus.equalsIgnoreCase("FullyDecrypted")) {
						min=max=new Integer[]{0};
					} else if (encStatus.equalsIgnoreCase("EncryptionInprogress")) {
						// Besides the status sets, the in-progress cases also require that the
						// highest drive percentage is not 100.
						min=new Integer[]{0,2,4};
						max=new Integer[]{2,4};
						minQueryConstant=8;
						maxQueryConstant=8;
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_PERCENTAGE", "ENC_MAX_PERCENTAGE"), Integer.valueOf(100), QueryConstants.NOT_EQUAL));
					} else if (encStatus.equalsIgnoreCase("DecryptionInprogress")) {
						min=new Integer[]{0,3,5};
						max=new Integer[]{3,5};
						minQueryConstant=8;
						maxQueryConstant=8;
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_PERCENTAGE", "ENC_MAX_PERCENTAGE"), Integer.valueOf(100), QueryConstants.NOT_EQUAL));
					} else if (encStatus.equalsIgnoreCase("PartiallyEncrypted")) {
						// Matches a resource whose highest drive percentage is 100 but whose
						// average is not. Drives at 100 and 40 give average 70 and maximum 100, so
						// the resource is kept. Two drives at 100 give average 100, so it is
						// dropped.
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_AVG_STATUS", "ENC_AVG_STATUS"), Integer.valueOf(100), QueryConstants.NOT_EQUAL));
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_PERCENTAGE", "ENC_MAX_PERCENTAGE"), Integer.valueOf(100), QueryConstants.EQUAL));
					} else if (encStatus.equalsIgnoreCase("Unknown")) {
						// Under Unknown, getManagedSystemQuery joined EncStatusUnknownSubQuery,
						// whose ENC_MIN_STATUS is a BLD_ID. It is null only for resources with no
						// joined drive/status row.
						criteria = criteria.and(new Criteria(Column.getColumn("EncStatusUnknownSubQuery", "ENC_MIN_STATUS"), null, QueryConstants.EQUAL));
					}

					// These two cases set their own conditions above. All other values,
					// unrecognised ones included, get both min and max comparisons with operator
					// constant 8.
					if (!encStatus.equalsIgnoreCase("PartiallyEncrypted") && !encStatus.equalsIgnoreCase("Unknown")) {
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MIN_STATUS"), min, minQueryConstant));
						criteria = criteria.and(new Criteria(new Column("EncMinMaxStatusSubQuery", "ENC_MAX_STATUS"), max, maxQueryConstant));
					}
				}

				// withPolicy and withOutPolicy test whether the policy left join found a row. The
				// policy alias is written out here as a literal and must match policyIDAlias.
				if (resourcePolicy != null && !resourcePolicy.equalsIgnoreCase("all")) {
					if(resourcePolicy.equalsIgnoreCase("withPolicy")){
						criteria = criteria.and(new Criteria(Column.getColumn("PolicyCountSubQuery", "BLM_POLICY_ID"), null, QueryConstants.NOT_EQUAL));
					}else if(resourcePolicy.equalsIgnoreCase("withOutPolicy")){
						criteria = criteria.and(new Criteria(Column.getColumn("PolicyCountSubQuery", "BLM_POLICY_ID"), null, QueryConstants.EQUAL));
					}
				}
				// "0" matches PREREQUISITE_STATUS 0 or null, while "1" and "2" match their own
				// values exactly.
				if(prerequisiteStatus != null && !prerequisiteStatus.equalsIgnoreCase("all")) {
					switch (prerequisiteStatus) {
					case "0":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"),
								Integer.valueOf(0), QueryConstants.EQUAL)
								.or(new Criteria(Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"), null, QueryConstants.EQUAL)));
						break;
					case "1":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"),
								Integer.valueOf(1), QueryConstants.EQUAL));
						break;
					case "2":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetailsExtension", "PREREQUISITE_STATUS"),
								Integer.valueOf(2), QueryConstants.EQUAL));
						break;
					}
				}
				// The mapping is not one-to-one with the flag: "0" selects IS_AVAILABLE true, "1"
				// selects false, and "2" selects null.
				if (blmAvailable != null && !blmAvailable.equalsIgnoreCase("all")) {
					switch (blmAvailable) {
					case "0":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
						break;
					case "1":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), false, QueryConstants.EQUAL));
						break;
					case "2":
						criteria = criteria.and(new Criteria(
								Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), null, QueryConstants.EQUAL));
						break;
					}
				}
			
				// The export event is logged while the criteria are built, before any rows are
				// fetched. A null login name is replaced by a fixed fallback string.
				if (request.getParameter("isExport") != null && request.getParameter("isExport").equalsIgnoreCase("true")) {
					String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					DCEventLogUtil.getInstance().addEvent(BLMEventConstants.BITLOCKER_MANAGED_SYSTEMS,
							(loginUser != null ? loginUser : "\u00c3\u009cnknown"), null, "blm.event.MANAGED_SYSTEMS_EXPORT", null, true, customerId);
				}

				// The criteria are set before getAllBitLockerResourceQuery, so that method
				// receives the query with the filters already attached.
				selectQuery.setCriteria(criteria);
				selectQuery = BitLockerDataProvider.getAllBitLockerResourceQuery(selectQuery);
				List sortColumns=selectQuery.getSortColumns();

				// The default sort uses false as its order flag, the same flag setSortColumn
				// derives from _SO when the value is not "A".
				if(sortColumns.size()<1){
					selectQuery.addSortColumn(new SortColumn("Resource", "NAME", false));
					logger.logp(Level.INFO, sourceClass, sourceMethod,"SortColumn added manually");
				}

				// These columns are added after getAllBitLockerResourceQuery returns, and they
				// name uesComponentSubQuery, which is not joined anywhere in this class.
				selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesRemarksAlias, uesRemarksAlias));
				selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesVersionAlias, uesVersionAlias));
				selectQuery.addSelectColumn(Column.getColumn(uesDerivedQueryName, uesStatusAlias, uesStatusAlias));

				logger.logp(Level.INFO, sourceClass, sourceMethod,"Handling criteria for the viewName: "+viewName);
			}
		}catch(Exception e){
			// Any failure is only logged. super.setCriteria still runs with whatever selectQuery
			// holds at that point, which may carry some of the joins without the criteria.
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while setting the criteria for the viewName: "+viewName,e);
		}
		super.setCriteria(selectQuery, viewCtx);
	}

	@Override
	public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception{
		// The parent runs first, and this method adds a sort only when the parent left the list
		// empty.
		super.setSortColumn(query, viewCtx);
		String viewName=viewCtx.getUniqueId();
		List<SortColumn> sortCols=query.getSortColumns();
		SortColumn sortColumn;
		HttpServletRequest request = viewCtx.getRequest();
		if(sortCols.isEmpty()){
			String sortOrder=request.getParameter("_SO");
			String columnName=request.getParameter("_SB");
			Boolean isAsc = false;
			// Only an exact "A" gives ascending order. A null or any other value, "a" included,
			// keeps descending order.
			if(sortOrder!=null && sortOrder.equals("A")){
				isAsc=true;
			}
			if(viewName.equals("BitLockerManagedSystemReportView") && columnName!=null){
				// These columns come from derived tables, so they are mapped to their qualified
				// table names. A name not listed here adds no sort.
				// With encStatus=Unknown the drive aggregates come from EncStatusUnknownSubQuery.
				String encTable = "Unknown".equalsIgnoreCase(request.getParameter("encStatus")) ? "EncStatusUnknownSubQuery" : "EncMinMaxStatusSubQuery";
				// columnName is null-checked above because switching on a null String throws.
				// BLM_STATUS sorts by the UES_STATUS column of uesComponentSubQuery.
				switch (columnName) {
				case "ENC_MIN_STATUS":
					sortColumn=new SortColumn(Column.getColumn(encTable, "ENC_MIN_STATUS"),isAsc);
					query.addSortColumn(sortColumn);
					break;
				case "TOTAL_DISK_SIZE":
					sortColumn=new SortColumn(Column.getColumn(encTable, "TOTAL_DISK_SIZE"),isAsc);
					query.addSortColumn(sortColumn);
					break;
				case "BLM_POLICY_NAME":
					sortColumn = new SortColumn(Column.getColumn("PolicyCountSubQuery", "BLM_POLICY_NAME"), isAsc);
					query.addSortColumn(sortColumn);
					break;
				case "DRIVE_TYPE":
					sortColumn=new SortColumn(Column.getColumn(encTable, "DRIVE_TYPE"),isAsc);
					query.addSortColumn(sortColumn);
					break;
				case "BLM_STATUS":
					sortColumn=new SortColumn(Column.getColumn("uesComponentSubQuery", "UES_STATUS"),isAsc);
					query.addSortColumn(sortColumn);
					break;
				}
			}

		}
	}

	/**
	 * Adds to selectQuery a left-joined derived table of per-resource drive aggregates and selects
	 * its six columns. The table is named EncStatusUnknownSubQuery when encStatus is "Unknown" and
	 * EncMinMaxStatusSubQuery otherwise. Exceptions are logged, and the query is returned as far
	 * as it was built.
	 */
	public SelectQuery getManagedSystemQuery(SelectQuery selectQuery,Long customerId,String encStatus){
		String sourceMethod = "getManagedSystemQuery";
		logger.logp(Level.INFO, sourceClass, sourceMethod,"Invoked");
		Criteria criteria = null;
		Join join = null;
		try{
			// Criteria
			criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,
					QueryConstants.EQUAL);

			// Bitlockerdrive table join
			join = new Join("BitLockerDrive","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			// The same Join object, an inner join of BitLockerDrive to Resource, is added to
			// whichever subquery is built, so only drives of the customer's resources are counted.
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID");

			List grpList = new ArrayList();
			grpList.add(resIdCol);
			GroupByClause groupBy = new GroupByClause(grpList);

			String diskSizeColAlias="TOTAL_DISK_SIZE";
			String driveTypeColAlias="DRIVE_TYPE";
			String encMinColAlias="ENC_MIN_STATUS";
			String encMaxColAlias="ENC_MAX_STATUS";
			String encPercentageColAlias="ENC_AVG_STATUS";
			String maxEncPercentageColAlias="ENC_MAX_PERCENTAGE";

			String encMinMaxQueryName = "EncMinMaxStatusSubQuery";
			// The test must match the Unknown check in setSortColumn, or the sort will name a
			// table that was never joined.
			if(encStatus != null && encStatus.equalsIgnoreCase("Unknown")){
				String encStatusUnknownSubQueryName = "EncStatusUnknownSubQuery";
				SelectQuery encStatusUnknownQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
				encStatusUnknownQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
				encStatusUnknownQuery.addJoin(join);
				encStatusUnknownQuery.setCriteria(criteria);

				encStatusUnknownQuery.addSelectColumn(resIdCol);
				// All six aliases are filled from BitLockerStatus.BLD_ID. Each one is therefore
				// non-null for any joined row and null in the outer query only when a resource has
				// no such row.
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", encMinColAlias));
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", encMaxColAlias));
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", encPercentageColAlias));
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", maxEncPercentageColAlias));
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", diskSizeColAlias));
				encStatusUnknownQuery.addSelectColumn(Column.getColumn("BitLockerStatus", "BLD_ID", driveTypeColAlias));

				DerivedTable encUnknownDerivedTable = new DerivedTable(encStatusUnknownSubQueryName, encStatusUnknownQuery);
				selectQuery.addJoin(new Join(Table.getTable("Resource"), encUnknownDerivedTable, new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));

				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, diskSizeColAlias, diskSizeColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, driveTypeColAlias, driveTypeColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, encMinColAlias, encMinColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, encMaxColAlias, encMaxColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, encPercentageColAlias, encPercentageColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encStatusUnknownSubQueryName, maxEncPercentageColAlias, maxEncPercentageColAlias));

			}else{
				// Grouped by resource id, this derives one row per resource: min and max
				// ENCRYPTION_STATUS, average and max ENCRYPTION_PERCENTAGE, the sum of DRIVE_SIZE
				// and the minimum DRIVE_TYPE. Drives of 100 and 50 give TOTAL_DISK_SIZE 150.
				SelectQuery encMinSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
				encMinSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[]{"BLD_ID"}, new String[]{"BLD_ID"}, Join.INNER_JOIN));
				encMinSelectQuery.addJoin(join);
				encMinSelectQuery.setCriteria(criteria);
				Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
				Column encStatusMinCol = encCol.minimum();
				Column encStatusMaxCol = encCol.maximum();

				encMinSelectQuery.addSelectColumn(resIdCol);
				encMinSelectQuery.addSelectColumn(encStatusMinCol);
				encStatusMinCol.setColumnAlias(encMinColAlias);
				// Three aggregates are typed INTEGER, the average among them, which the
				// setCriteria filters compare with integer values. The size sum and drive-type
				// minimum keep the library's default type.
				encStatusMinCol.setDataType("INTEGER");

				encMinSelectQuery.addSelectColumn(encStatusMaxCol);
				encStatusMaxCol.setColumnAlias(encMaxColAlias);
				encStatusMaxCol.setDataType("INTEGER");

				Column encPerCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_PERCENTAGE");
				Column encPercentageAvgCol = encPerCol.average();
				encMinSelectQuery.addSelectColumn(encPercentageAvgCol);
				encPercentageAvgCol.setColumnAlias(encPercentageColAlias);
				encPercentageAvgCol.setDataType("INTEGER");

				Column encPercentageMaxCol = encPerCol.maximum();
				encMinSelectQuery.addSelectColumn(encPercentageMaxCol);
				encPercentageMaxCol.setColumnAlias(maxEncPercentageColAlias);
				encPercentageMaxCol.setDataType("INTEGER");

				Column driveSizeCol = Column.getColumn("BitLockerStatus", "DRIVE_SIZE");
				Column driveSizeCountCol = driveSizeCol.summation();
				encMinSelectQuery.addSelectColumn(driveSizeCountCol);
				driveSizeCountCol.setColumnAlias(diskSizeColAlias);

				Column driveTypeCol = Column.getColumn("BitLockerStatus", "DRIVE_TYPE");
				Column driveTypeMinCol = driveTypeCol.minimum();
				encMinSelectQuery.addSelectColumn(driveTypeMinCol);
				driveTypeMinCol.setColumnAlias(driveTypeColAlias);

				encMinSelectQuery.setGroupByClause(groupBy);

				DerivedTable encMinDerivedTable = new DerivedTable(encMinMaxQueryName, encMinSelectQuery);
				// LEFT_JOIN keeps resources that have no BitLocker drive rows, and their aggregate
				// columns come back null.
				selectQuery.addJoin(new Join(Table.getTable("Resource"), encMinDerivedTable, new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));

				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, diskSizeColAlias, diskSizeColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, driveTypeColAlias, driveTypeColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMinColAlias, encMinColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encMaxColAlias, encMaxColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, encPercentageColAlias, encPercentageColAlias));
				selectQuery.addSelectColumn(Column.getColumn(encMinMaxQueryName, maxEncPercentageColAlias, maxEncPercentageColAlias));
			}
		}catch(Exception e){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Data Exception : ",e);
		}
		return selectQuery;

	}

}
