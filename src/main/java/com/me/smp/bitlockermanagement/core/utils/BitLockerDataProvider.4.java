package com.me.smp.bitlockermanagement.core.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitLockerDataProvider implements IBitLockerDataProvider {

	private static String sourceClass = BitLockerDataProvider.class.getName();	
	private static Logger logger = Logger.getLogger("BLMLogger");

	@Override
	public SelectQuery getBitLockerSummary(Long userId)
	{
		String sourceMethod = "getBitLockerSummary";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		SelectQuery sQuery = null;

		try
		{
			// A null userId fails on unboxing here, inside the try, so the catch logs it and the
			// method returns null, the same as for an id below 1.
			if(userId <1 )
			{
				return null;
			}

			// Construct Join Criteria
			// Ready, non-deleted BitLocker policies joined to the resource's policies
			Criteria resourceP = new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"),
					Column.getColumn("Policy", "POLICY_ID"), 0);

			Criteria p = new Criteria(new Column("Policy", "POLICY_TYPE"), "BitLocker", 0);
			// The Policy row must also have STATUS 2 and IS_DELETED false, on top of the BitLocker
			// type.
			p = p.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), 0));
			p = p.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, 0));

			resourceP = resourceP.and(p);

			sQuery = new SelectQueryImpl(Table.getTable("Resource"));
			sQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			sQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			sQuery.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			sQuery.addJoin(new Join("Resource", "BLMResourceDetail", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			sQuery.addJoin(new Join("Resource", "BitLockerDrive", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			sQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 1));
			sQuery.addJoin(new Join("BitLockerDrive", "BitLockerDriveToProtectorType", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 1));
			// BLMTPMDetail is keyed by RESOURCE_ID, but it is joined through BitLockerDrive. TPM
			// columns therefore come back once per drive row.
			sQuery.addJoin(new Join("BitLockerDrive", "BLMTPMDetail", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			sQuery.addJoin(new Join("BLMTPMDetail", "BLMTPMVendor", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, 1));
			sQuery.addJoin(new Join("BitLockerDriveToProtectorType", "BLMRecoveryKeyDetail", new String[] { "BLD2KPT_ID" }, new String[] { "BLD2KPT_ID" }, 1));
			sQuery.addJoin(new Join("Resource","ResourcePolicy",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
			// This join uses resourceP, so POLICY_ID equality and the BitLocker policy filters are
			// checked together. BitLockerMgmtPolicy then hangs off only the Policy rows that pass.
			sQuery.addJoin(new Join("ResourcePolicy","Policy",resourceP,1));			
			sQuery.addJoin(new Join("Policy","BitLockerMgmtPolicy",new String[]{"POLICY_ID"},new String[]{"POLICY_ID"},1));	
			sQuery.addJoin(new Join("Resource", "UESAgentStatusToResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			sQuery.addJoin(new Join("UESAgentStatusToResource", "AddOns", new String[] { "ADD_ON_ID" }, new String[] { "ADD_ON_ID" }, 1));
			sQuery.addJoin(new Join("Resource", "BLMResourceDetailsExtension", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			

			Criteria criteria = new Criteria(new Column("Policy", "POLICY_TYPE"), "BitLocker", 0);			

			// Add Condition
			criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), userId, 0);
			sQuery.setCriteria(criteria);

			sQuery.addSelectColumn(new Column("BLMResourceDetail","BRD_ID"));
			sQuery.addSelectColumn(new Column("BLMResourceDetail","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("BLMResourceDetail","IS_AVAILABLE"));
			sQuery.addSelectColumn(new Column("AgentContact","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("AgentContact","LAST_CONTACT_TIME"));
			sQuery.addSelectColumn(new Column("BitLockerDrive","BLD_ID"));
			sQuery.addSelectColumn(new Column("BitLockerDrive","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("BitLockerDrive", "DRIVE_LETTER"));
			sQuery.addSelectColumn(new Column("BitLockerDrive", "DEVICE_INSTANCE_PATH"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "IS_AUTOUNLOCK_ENABLED"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_PERCENTAGE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "DRIVE_SIZE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "BLD_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "LOCK_STATUS"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_STATUS"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_FLAG_ID"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_METHOD"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "VOLUME_TYPE"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "UPDATED_TIME"));
			sQuery.addSelectColumn(new Column("BitLockerStatus", "PROTECTION_STATUS"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "ID"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "MANUFACTURER_ID"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "MANUFACTURER_ID_TXT"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "PHYSICAL_PRESENCE_VERSION_INFO"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "SPEC_VERSION"));
			sQuery.addSelectColumn(new Column("BLMTPMDetail", "IS_AVAILABLE"));
			sQuery.addSelectColumn(new Column("BLMTPMVendor", "MANUFACTURER_ID"));
			sQuery.addSelectColumn(new Column("BLMTPMVendor", "MANUFACTURER_NAME"));
			sQuery.addSelectColumn(new Column("Policy","POLICY_ID"));
			sQuery.addSelectColumn(new Column("Policy", "POLICY_NAME"));
			sQuery.addSelectColumn(new Column("Policy","POLICY_TYPE"));
			sQuery.addSelectColumn(new Column("BitLockerMgmtPolicy","BITLOCKER_POLICY_ID"));
			sQuery.addSelectColumn(new Column("BitLockerMgmtPolicy","ACTION"));
			// Every column of BitLockerDriveToProtectorType is selected, so the rows from this
			// query carry that table's full key-protector data.
			sQuery.addSelectColumn(new Column("BitLockerDriveToProtectorType","*"));
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","RECOVERY_KEY_ID"));
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","BLD2KPT_ID"));			
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","KEY_PROTECTOR_ID"));	
			sQuery.addSelectColumn(new Column("BLMRecoveryKeyDetail","RECOVERY_KEY"));
			sQuery.addSelectColumn(new Column("Resource","RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("Resource","NAME"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "STATUS_ID"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "STATUS"));
			sQuery.addSelectColumn(new Column("UESAgentStatusToResource", "ADD_ON_ID"));
			sQuery.addSelectColumn(new Column("AddOns", "ADD_ON_ID"));
			sQuery.addSelectColumn(new Column("AddOns", "ADD_ON_NAME"));
			sQuery.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID"));
			sQuery.addSelectColumn(new Column("ManagedComputer", "FRIENDLY_NAME"));
			sQuery.addSelectColumn(new Column("BLMResourceDetailsExtension", "*"));

			// Drive rows come back ordered by drive letter, ascending.
			List sortCols = new ArrayList();
			sortCols.add(new SortColumn(Column.getColumn("BitLockerDrive", "DRIVE_LETTER"), true));
			sQuery.addSortColumns(sortCols);
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}

		return sQuery;
	}

	/**
	 * Get Encryption status which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getEncryptionStatus()
	{
		String sourceMethod = "getEncryptionStatus";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject ecryptDo = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
			selectQuery.addJoin(new Join("BitLockerStatus", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 2));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));

			// Rows are always limited to the current customer's resources.
			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, 0);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_STATUS"));

			ecryptDo = SyMUtil.getPersistence().get(selectQuery);

			// An empty DataObject leaves resultMap empty.
			if(!ecryptDo.isEmpty()){
				Iterator encyptSt = ecryptDo.getRows("BitLockerStatus");
				while (encyptSt.hasNext()) {
					Row resDetailRow = (Row) encyptSt.next();
					// The cast requires ENCRYPTION_STATUS to hold an Integer. Any other type
					// throws, and the catch returns the map as filled so far.
					resultMap.put(resDetailRow.get("ENCRYPTION_STATUS"), BitLockerBeanUtil.getEncryptionStatus((Integer)resDetailRow.get("ENCRYPTION_STATUS")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}
		return resultMap;
	}

	/**
	 * Get total available KPT which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getAuthenticationMethods()
	{
		String sourceMethod = "getAuthenticationMethods";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject AutMeDo = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BLMAvailableKeyProtector"));
			selectQuery.addJoin(new Join("BLMAvailableKeyProtector", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 2));
			selectQuery.addJoin(new Join("BitLockerDrive", "BitLockerStatus", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 2));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));

			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);
			// Only drives with VOLUME_TYPE 0 in BitLockerStatus are counted.
			loginCr = loginCr.and(new Criteria(Column.getColumn("BitLockerStatus", "VOLUME_TYPE"), Integer.valueOf(0), 0));
			// Comparator 1 here, unlike the 0 used elsewhere, keeps rows whose KPT_ID differs from
			// 3, so protector type 3 never appears in the result.
			loginCr = loginCr.and(new Criteria(Column.getColumn("BLMAvailableKeyProtector", "KPT_ID"), Integer.valueOf(3), 1));

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, 0);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "AVAILABLE_KEY_PROTECTOR_ID"));
			selectQuery.addSelectColumn(new Column("BLMAvailableKeyProtector", "KPT_ID"));

			AutMeDo = SyMUtil.getPersistence().get(selectQuery);

			if(!AutMeDo.isEmpty()){
				Iterator AutMeSt = AutMeDo.getRows("BLMAvailableKeyProtector");
				while (AutMeSt.hasNext()) {
					Row resDetailRow = (Row) AutMeSt.next();
					// Each protector type is stored once, keyed by KPT_ID. The cast requires an
					// Integer, and a failure is logged by the catch, which leaves the map partly
					// filled.
					resultMap.put(resDetailRow.get("KPT_ID"), BitLockerBeanUtil.getKeyProtectorType((Integer)resDetailRow.get("KPT_ID")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}
		return resultMap;
	}

	/**
	 * Get encryption method which are assigned in the users group
	 *
	 * @return HashMap
	 */
	@Override
	public HashMap getEncryptionMethod()
	{
		String sourceMethod = "getEncryptionMethod";
		logger.log(Level.INFO,"{0} : {1} :: invoked",new Object[]{sourceClass, sourceMethod});
		HashMap resultMap = new HashMap();

		SelectQuery selectQuery = null;			// Select Query
		DataObject ecrymtDo = null;
		try{
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

			selectQuery = new SelectQueryImpl(Table.getTable("BitLockerStatus"));
			selectQuery.addJoin(new Join("BitLockerStatus", "BitLockerDrive", new String[] { "BLD_ID" }, new String[] { "BLD_ID" }, 2));
			selectQuery.addJoin(new Join("BitLockerDrive", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			selectQuery.addJoin(new Join("Resource", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));

			Criteria loginCr = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0);

			// Criteria for admin to view all assigned resources, else specific group it is assigned to the user
			if(!SoMUserHandler.isUserInRole(loginId, "All_Managed_Computer")){
				Join managedComputerJoin = new Join("ManagedComputer", "UserResourceMapping",
						new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
				Criteria loginIdCr = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, 0);
				selectQuery.addJoin(managedComputerJoin);
				loginCr = loginCr.and(loginIdCr);
			}

			selectQuery.setCriteria(loginCr);
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "ENCRYPTION_METHOD"));
			selectQuery.addSelectColumn(new Column("BitLockerStatus", "BS_ID"));

			ecrymtDo = SyMUtil.getPersistence().get(selectQuery);

			if(!ecrymtDo.isEmpty()){
				Iterator encyptSt = ecrymtDo.getRows("BitLockerStatus");
				while (encyptSt.hasNext()) {
					Row resDetailRow = (Row) encyptSt.next();
					// Repeated methods overwrite the same key, so each method appears once. A
					// non-Integer value throws and ends the loop through the catch.
					resultMap.put(resDetailRow.get("ENCRYPTION_METHOD"), BitLockerBeanUtil.getEncryptionMethod((Integer)resDetailRow.get("ENCRYPTION_METHOD")));
				}
			}

		}catch(Exception ex){
			logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + ":: " + "Exception : ", ex);
		}

		return resultMap;
	}

}
