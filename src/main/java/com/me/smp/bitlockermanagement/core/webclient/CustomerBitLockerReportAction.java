/*
 * Builds the query behind the per-customer BitLocker summary view, where each customer row carries
 * counts of managed computers, BitLocker-available computers and fully encrypted, fully decrypted
 * and partially encrypted computers. setCriteria acts only on the "CustomerBitLockerReportView"
 * view and joins CustomerInfo to a derived table from getBitLockerResourceQuery, which is grouped
 * by customer. getBitLockerResourceQuery in turn calls getManagedSystemQuery to join a
 * per-resource drive-status summary, then calls getColumnBasedOnBitLockerEncStatus once per status
 * to add a counted CASE column. The derived-table column names must match the aliases that
 * setCriteria selects.
 */
package com.me.smp.bitlockermanagement.core.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.CaseExpression;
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
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomerBitLockerReportAction extends DCViewRetrieverAction {

	private static Logger logger = Logger.getLogger("WebClientLogger");
	/**
	 * Prefixes every log message of this class.
	 */
	private static String sourceClass = CustomerBitLockerReportAction.class.getName();



	/**
	 * Adds the summary joins and columns, logs an export event when asked, and narrows rows to the
	 * customers list. Whatever happens inside the try, super.setCriteria still runs on the query
	 * as far as it was built.
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		String sourceMethod = "setCriteria";
		String viewName = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
		boolean flagSet = false;
		// An MSP session with no current customer gets -1. getManagedSystemQuery only filters by
		// customer when the id is null or above -1, so -1 drops that filter and drive data from
		// all customers is summarised.
		if (isMSP && customerId == null) {
			customerId = -1l;
		}
		logger.info(sourceClass+" : "+ sourceMethod + ":: "+"Entered for the viewName: "+viewName);
		try {
			// Any other view name leaves the query untouched apart from the call to super.
			if (viewName.equalsIgnoreCase("CustomerBitLockerReportView")) {
				String derivedCompQueryName = "COMP_DERIVED_TABLE";
				String managedComputerAlias = "MANAGED_COMPUTER";
				String bitLockerAvailableComputerAlias = "BLM_AVAILABLE_COMP";
				String fullyEncComputerAlias = "FULLY_ENC_COMP";
				String fullyDecComputerAlias = "FULLY_DEC_COMP";
				String partiallyEncComputerAlias = "PARTIALLY_ENC_COMP";
				SelectQuery blmCompSelectQuery = getBitLockerResourceQuery(customerId,viewCtx);
                DerivedTable blmCompDerivedTable = new DerivedTable(derivedCompQueryName, blmCompSelectQuery);
				
				// A left join keeps customers that have no matching Windows computers; their count
				// columns come back null rather than removing the customer row.
				selectQuery.addJoin(new Join(Table.getTable("CustomerInfo"), blmCompDerivedTable, new String[] { "CUSTOMER_ID" },
							new String[] { "CUSTOMER_ID" }, Join.LEFT_JOIN));
				
				// Each column is read from the derived table by the alias name set in
				// getBitLockerResourceQuery, so renaming an alias there needs the same change
				// here.
				selectQuery.addSelectColumn(Column.getColumn(derivedCompQueryName, managedComputerAlias,managedComputerAlias));

				selectQuery.addSelectColumn(Column.getColumn(derivedCompQueryName,bitLockerAvailableComputerAlias,bitLockerAvailableComputerAlias));

				selectQuery.addSelectColumn(Column.getColumn(derivedCompQueryName, fullyEncComputerAlias,fullyEncComputerAlias));

				selectQuery.addSelectColumn(Column.getColumn(derivedCompQueryName, fullyDecComputerAlias,fullyDecComputerAlias));

				selectQuery.addSelectColumn(Column.getColumn(derivedCompQueryName, partiallyEncComputerAlias,partiallyEncComputerAlias));	
				
				// The audit event is logged only when the isExport parameter equals "true",
				// ignoring case. If no login name is available, the fixed fallback string is
				// recorded instead.
				if((request.getParameter("isExport") != null) && request.getParameter("isExport").equalsIgnoreCase("true"))
				{
					String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					DCEventLogUtil.getInstance().addEvent(BLMEventConstants.CUSTOMER_BITLOCKER_REPORT_EXPORT, (loginUser!=null ? loginUser :  "\u00c3\u009cnknown"), null,
							"blm.event.CUSTOMER_BITLOCKER_REPORT_EXPORT" , null, true);
					
				}
				
				
				// The thread-local flag is switched to "true" only if it was exactly "false".
				// flagSet records the switch so that the finally block puts the flag back.
				if (isMSP && skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
					CustomerInfoThreadLocal.setSkipCustomerFilter("true");
					flagSet = true;
				}
				Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
				
				// These inner joins drop customers with no tenant row or no agent target mapping.
				// The mapping join can repeat a customer row, which setDistinct collapses.
				selectQuery.addJoin((new Join("CustomerInfo","MeTenantDetails", new String[]{"CUSTOMER_ID"},new String[]{"TENANT_REF_ID"},Join.INNER_JOIN)));
				selectQuery.addJoin((new Join("MeTenantDetails","MeApplicationAgentTargetMapping", new String[]{"ME_TENANT_ID"},new String[]{"ME_TENANT_ID"},Join.INNER_JOIN)));
				selectQuery.setDistinct(true);
				
				Criteria baseCriteria = selectQuery.getCriteria();
				// With a null or empty customers array, no IN filter is added and the existing
				// criteria, possibly null, is set back unchanged.
				if (customers != null && customers.length > 0) {
					Criteria customerIdCriteria = new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), customers, QueryConstants.IN);
						if (baseCriteria != null) {
							 baseCriteria = baseCriteria.and(customerIdCriteria);
						}else {
							 baseCriteria = customerIdCriteria;
						}
	            }
				selectQuery.setCriteria(baseCriteria);
				List sortColumns = selectQuery.getSortColumns();
				// A sort on CUSTOMER_NAME is added only when the view supplied no sort of its own.
				if (sortColumns.size() < 1) {
					selectQuery.addSortColumn(new SortColumn("CustomerInfo", "CUSTOMER_NAME", false));
					logger.log(Level.INFO, "{0} : {1} :: SortColumn added manually", new Object[] { sourceClass, sourceMethod });
				}
			
				logger.info(sourceClass+" : "+ sourceMethod + ":: "+"Handling criteria for the viewName:"+viewName);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, sourceClass+" : "+ sourceMethod + ":: "+"Exception while setting the criteria for the viewName: "+viewName, e);
		}
		finally {
			// Restores the flag only when this call changed it, so the thread does not keep "true"
			// after the request.
			if (flagSet && skipCustomerFilter != null) {
				CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			}
		}
		super.setCriteria(selectQuery, viewCtx);
	}
	
	/**
	 * Method to get the Managed Windows, BitLocker Available, Fully encrypted, Fully Decrypted and Partially Encrypted Computer as a Derived table column from the Resource
	 */
	public SelectQuery getBitLockerResourceQuery(Long customerId,ViewContext viewContext) {
		// The query starts from Resource. Its five count columns all come from CASE or COUNT
		// expressions over rows grouped by Resource.CUSTOMER_ID.
		String managedComputerAlias = "MANAGED_COMPUTER";
		String blmAvailableCompColAlias = "BLM_AVAILABLE_COMP";
		String fullyEncComputerColAlias = "FULLY_ENC_COMP";
		String fullyDecComputerColAlias = "FULLY_DEC_COMP";
		String partiallyEncComputerColAlias = "PARTIALLY_ENC_COMP";
		Criteria criteria = null;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		
		selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));

		selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));

		// Left joins, so computers without a SecurityManagedResource or BLMResourceDetail row
		// still count toward MANAGED_COMPUTER and simply fail the availability test.
		selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN));

		selectQuery.addJoin(new Join("ManagedComputer", "BLMResourceDetail",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN));
		// Joins the per-resource encryption status summary as a derived table
		selectQuery = getManagedSystemQuery(selectQuery, customerId);

		// Init baseline criteria
		criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
		// These conditions are combined with AND and are set on the query only after every count
		// column has been added.
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));

		Column customerCol = new Column("Resource", "CUSTOMER_ID");
		selectQuery.addSelectColumn(customerCol);
		
		// Counts every ManagedComputer row that passes the baseline criteria within each customer
		// group.
		Column resourceCountCol =Column.getColumn("ManagedComputer", "RESOURCE_ID").count();
		resourceCountCol.setColumnAlias(managedComputerAlias);
		resourceCountCol.setColumnName(managedComputerAlias);
		selectQuery.addSelectColumn(resourceCountCol);
		
		// A computer counts as available only when both left-joined rows exist and IS_AVAILABLE is
		// true. The CASE has only a WHEN "1" branch, so the count includes just those rows.
		Criteria blmAvaCriteria = new Criteria(new Column("SecurityManagedResource", "RESOURCE_ID","smr_resource_id"), null,QueryConstants.NOT_EQUAL);
		blmAvaCriteria=blmAvaCriteria.and(new Criteria(new Column("BLMResourceDetail", "RESOURCE_ID","brd_resource_id"), null,QueryConstants.NOT_EQUAL));
		blmAvaCriteria = blmAvaCriteria.and(new Criteria(new Column("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
		CaseExpression blmAvailableCaseExpColumn = new CaseExpression(blmAvailableCompColAlias);
		blmAvailableCaseExpColumn.addWhen(blmAvaCriteria, "1");
		
		Column blmAvailableCountCol = blmAvailableCaseExpColumn.count();
		blmAvailableCountCol.setColumnAlias(blmAvailableCompColAlias);
		blmAvailableCountCol.setColumnName(blmAvailableCompColAlias);
		selectQuery.addSelectColumn(blmAvailableCountCol);
		
		// Each call appends one counted CASE column whose name and alias are the given alias. The
		// three calls produce FULLY_ENC_COMP, FULLY_DEC_COMP and PARTIALLY_ENC_COMP.
		getColumnBasedOnBitLockerEncStatus(selectQuery,"FullyEncrypted",fullyEncComputerColAlias);
		
		getColumnBasedOnBitLockerEncStatus(selectQuery,"FullyDecrypted",fullyDecComputerColAlias);

		getColumnBasedOnBitLockerEncStatus(selectQuery,"PartiallyEncrypted",partiallyEncComputerColAlias);

		selectQuery.setCriteria(criteria);
		getRBCAQuery(selectQuery, viewContext);
		
		List<Column> list = new ArrayList<>();
		list.add(customerCol);
		
		// One row per CUSTOMER_ID, which setCriteria joins to CustomerInfo.
		GroupByClause groupBy = new GroupByClause(list);
		selectQuery.setGroupByClause(groupBy);
		return selectQuery;
	}
	
	/**
	 * Builds one CASE expression from the per-resource subquery columns and adds its count to
	 * selectQuery. bitlockerStatus selects which conditions are used, with case ignored.
	 */
	public void getColumnBasedOnBitLockerEncStatus(SelectQuery selectQuery,String bitlockerStatus, String columnName)
	{
		Integer[] min = { -1 };
		Integer[] max = { -1 };
		// Every status requires a subquery row, because the summary is left-joined to Resource and
		// resources with no BitLocker drives carry a null blm_resource_id.
		Criteria criteria = new Criteria(new Column("encminmaxstatussubquery", "blm_resource_id"), null, QueryConstants.NOT_EQUAL);
		int minQueryConstant = 8, maxQueryConstant = 8;
		
		// For "FullyEncrypted", both min and max become {1}. enc_min_status and enc_max_status are
		// each compared against that array using operator constant 8.
		if (bitlockerStatus.equalsIgnoreCase("FullyEncrypted")) {
			min = max = new Integer[] { 1 };
		}
		else if (bitlockerStatus.equalsIgnoreCase("FullyDecrypted")) {
			min = max = new Integer[] { 0 };

		}
		else if (bitlockerStatus.equalsIgnoreCase("EncryptionInprogress") ) {
			min = new Integer[] {0, 2, 4};
			max = new Integer[] {2, 4};
			minQueryConstant = 8; 
			maxQueryConstant = 8;
		}

		else if (bitlockerStatus.equalsIgnoreCase("PartiallyEncrypted")) {
			// Example: drives at 100 and 40 percent give an average of 70 and a maximum of 100, so
			// the resource is counted. Two drives at 100 give an average of 100 and are excluded.
			criteria = criteria.and(new Criteria(new Column("encminmaxstatussubquery", "enc_avg_status"), new Integer[] {100}, QueryConstants.NOT_IN));
			criteria = criteria.and(new Criteria(new Column("encminmaxstatussubquery", "enc_max_percentage","ENC_MAX_PERCENTAGE"), 100, QueryConstants.EQUAL));
		}
		
		// Partially encrypted is decided by the percentages, the other states by the min and max status
		if(!bitlockerStatus.equalsIgnoreCase("PartiallyEncrypted") )
		{
			criteria = criteria.and(new Criteria(new Column("encminmaxstatussubquery", "enc_min_status"), min,minQueryConstant));
			criteria = criteria.and(new Criteria(new Column("encminmaxstatussubquery", "enc_max_status"), max,maxQueryConstant));
		}
		
		CaseExpression caseExpColumn = new CaseExpression(columnName);
		caseExpColumn.addWhen(criteria, "1");
		// The count is computed within the caller's group, which is per customer in
		// getBitLockerResourceQuery.
		Column countCol = caseExpColumn.count();
		countCol.setColumnAlias(columnName);
		countCol.setColumnName(columnName);
		selectQuery.addSelectColumn(countCol);
	}
	
	/**
	 * Adds to the given query a left-joined derived table with one row per resource that has
	 * BitLocker drives. Each row holds the minimum and maximum ENCRYPTION_STATUS and the average
	 * and maximum ENCRYPTION_PERCENTAGE over that resource's drives.
	 */
	public SelectQuery getManagedSystemQuery(SelectQuery selectQuery, Long customerId) {
		String sourceMethod = "getManagedSystemQuery";
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[] { sourceClass, sourceMethod });
		Criteria criteria = null;
		try {
			String blmResourceIDColAlias = "blm_resource_id";
			String encMinColAlias = "enc_min_status";
			String encMaxColAlias = "enc_max_status";
			String encPercentageColAlias = "enc_avg_status";
			String maxEncPercentageColAlias = "enc_max_percentage";
			String encMinMaxQueryName = "encminmaxstatussubquery";
			
			// BLMResourceDetail is joined through a criteria rather than key columns, so only
			// resources with IS_AVAILABLE true contribute drives.
			Criteria blmResourceJoinCri = new Criteria(Column.getColumn("BitLockerDrive", "RESOURCE_ID"), Column.getColumn("BLMResourceDetail", "RESOURCE_ID"), QueryConstants.EQUAL);
			blmResourceJoinCri =  blmResourceJoinCri.and(new Criteria(Column.getColumn("BLMResourceDetail", "IS_AVAILABLE"), true, QueryConstants.EQUAL));
	
			// A customer id of 5 adds Resource.CUSTOMER_ID = 5, and null also adds an equality
			// criteria. The MSP value -1 adds none.
			if (customerId == null || customerId > -1l) {
				criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			}
			Column resIdCol = Column.getColumn("BitLockerDrive", "RESOURCE_ID",
					blmResourceIDColAlias);
			
			List<Column> grpList = new ArrayList<>();
			grpList.add(resIdCol);
			GroupByClause groupBy = new GroupByClause(grpList);
			// Rows are BitLockerDrive records joined to their status; grouping by drive
			// RESOURCE_ID folds all drives of one computer into a single row.
			SelectQuery encMinSelectQuery = new SelectQueryImpl(Table.getTable("BitLockerDrive"));
			encMinSelectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus",new String[] { "BLD_ID" }, new String[] { "BLD_ID" },
					Join.INNER_JOIN));
			encMinSelectQuery.addJoin(new Join("BitLockerDrive", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));
			encMinSelectQuery.addJoin(new Join("BitLockerDrive", "BLMResourceDetail",blmResourceJoinCri,Join.INNER_JOIN));

			encMinSelectQuery.addJoin(new Join("BitLockerDrive", "Resource",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));

			if (criteria != null) {
				encMinSelectQuery.setCriteria(criteria);
			}

			// Each aggregate gets the subquery name as its table alias and a plain column name, so
			// the outer CASE criteria can refer to it as encminmaxstatussubquery.<alias>.
			Column encCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_STATUS");
			Column encStatusMinCol = encCol.minimum();// required to check is there any sub states like DECRYPTING or ENCRYPTING
			Column encStatusMaxCol = encCol.maximum();// required to check is there any sub states like DECRYPTING or ENCRYPTING

			encMinSelectQuery.addSelectColumn(resIdCol);
			encMinSelectQuery.addSelectColumn(encStatusMinCol);
			encStatusMinCol.setColumnAlias(encMinColAlias);
			encStatusMinCol.setColumnName(encMinColAlias);
			encStatusMinCol.setTableAlias(encMinMaxQueryName);
			encStatusMinCol.setDataType("INTEGER");
			
			encMinSelectQuery.addSelectColumn(encStatusMaxCol);
			encStatusMaxCol.setColumnAlias(encMaxColAlias);
			encStatusMaxCol.setColumnName(encMaxColAlias);
			encStatusMaxCol.setTableAlias(encMinMaxQueryName);
			encStatusMaxCol.setDataType("INTEGER");
			
			Column encPerCol = Column.getColumn("BitLockerStatus", "ENCRYPTION_PERCENTAGE");
			Column encPercentageAvgCol = encPerCol.average(); // required to check encryption in progressed
			
			encMinSelectQuery.addSelectColumn(encPercentageAvgCol);
			encPercentageAvgCol.setColumnAlias(encPercentageColAlias);
			encPercentageAvgCol.setDataType("INTEGER");
			encPercentageAvgCol.setColumnName(encPercentageColAlias);
			encPercentageAvgCol.setTableAlias(encMinMaxQueryName);
			
			Column encPercentageMaxCol = encPerCol.maximum();// required to check encryption is fully encrypted or not
			encMinSelectQuery.addSelectColumn(encPercentageMaxCol);
			encPercentageMaxCol.setColumnAlias(maxEncPercentageColAlias);
			encPercentageMaxCol.setDataType("INTEGER");
			encPercentageMaxCol.setColumnName(maxEncPercentageColAlias);
			encPercentageMaxCol.setTableAlias(encMinMaxQueryName);
			encMinSelectQuery.setGroupByClause(groupBy);
			// Joined on Resource.RESOURCE_ID, which requires the passed query to contain the
			// Resource table.
			DerivedTable encMinDerivedTable = new DerivedTable(encMinMaxQueryName, encMinSelectQuery);
			selectQuery.addJoin(new Join(Table.getTable("Resource"), encMinDerivedTable, new String[] { "RESOURCE_ID" },
					new String[] { blmResourceIDColAlias }, Join.LEFT_JOIN));

		} catch (Exception e) {
			// On an exception, the passed query is returned with whatever joins were added before
			// it.
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Data Exception : ", e);
		}
		return selectQuery;
	}
}
