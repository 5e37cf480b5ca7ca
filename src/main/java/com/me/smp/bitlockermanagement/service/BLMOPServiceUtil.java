/*
 * Holds static maintenance routines for BitLocker management data. Each runs against the
 * persistence layer and reports success by a boolean or by an exception. One routine adds 1000 to
 * the modified time of matching BitLocker policies, and another regenerates policy JSON,
 * collection XML and metadata for each customer. Two rewrite key protector columns and TPM report
 * filter values with bulk update queries. One grants an extra module to roles found by a query,
 * using getUVHValue to turn patterns into generated IDs. The routines share only the logger and
 * class name, though BLMService runs the modify-time bump before regeneration.
 */
package com.me.smp.bitlockermanagement.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.utils.BLMConfigHandler;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMOPServiceUtil 
{
    private static Logger logger = Logger.getLogger("BLMLogger");
    private static String sourceClass = BLMOPServiceUtil.class.getName();
    
     /**
      * Bulk-updates every BitLocker policy row that is not deleted and has STATUS 2, adding 1000
      * to MODIFIED_TIME inside the database, so a row holding 5000 ends at 6000. On any exception
      * it logs and returns false instead of throwing.
      */
     public static boolean updateBLMPolicyListModifyTime()
        {
            logger.info(sourceClass + " : " + "updateBLMPolicyListModifyTime invoked");
            UpdateQuery updateQuery = null;
            try {
                updateQuery = new UpdateQueryImpl("Policy");
                Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"),Boolean.FALSE, QueryConstants.EQUAL));
                criteria = criteria.and((new Criteria(Column.getColumn("Policy","STATUS"),2, QueryConstants.EQUAL)));
                updateQuery.setCriteria(criteria);

                Column modifyTime = Column.createOperation(Operation.operationType.ADD, Column.getColumn("Policy", "MODIFIED_TIME"),1000L);
                // The ADD expression is given a BIGINT type so the computed update column is
                // handled as a long value.
                modifyTime.setType(Types.BIGINT);
                updateQuery.setUpdateColumn("MODIFIED_TIME", modifyTime); 
                SyMUtil.getPersistence().update(updateQuery);
                return true;
            } catch (Exception e) {
                logger.log(Level.SEVERE,"{0} : Exception while updateBLMPolicyListModifyTime method : {1}",new Object[]{sourceClass,e});
                return false;
            }
        }
     
    /**
     * Calls the per-customer overload for each customer ID from the provider list, skipping null
     * or non-positive IDs and logging every customer whose regeneration returned false.
     */
    public static boolean regeneratePolicyAndCollections()
	{
		String sourceMethod = "regeneratePolicyAndCollections";
		logger.info(sourceClass + " : " + sourceMethod + " invoked ");
		boolean isUpdate = true;

		List<Long> customerList = SMPDataProviderUtil.getCustomerList();

		for (Long customerID : customerList)
		{
			if (customerID != null && customerID > 0)
			{
				isUpdate = regeneratePolicyAndCollections(customerID);

				if (!isUpdate)
				{
					logger.log(Level.SEVERE, "{0} : {1} :: Exception while regeneration the file for customerID {2}", new Object[] { sourceClass,sourceMethod, customerID });
				}
			}
		}
		return isUpdate;
	}
     
    /**
     * For one customer, builds the policy JSON of each enabled BitLocker policy, then updates
     * versions, XML and metadata for only the collections tied to those policies, then builds the
     * customer's policy meta JSON. Returns true only if every step ran without an exception; a
     * null or non-positive customerID returns false with nothing done.
     */
    public static boolean regeneratePolicyAndCollections(Long customerID)
	{
		String sourceMethod = "regeneratePolicyAndCollections";
		logger.info(sourceClass + " : " + sourceMethod + " invoked "+ customerID);
		Long policyID;
		List<Long> policyIDs = new ArrayList<>();
		boolean isUpdate = false;

		try
		{
			SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			BitLockerBeanUtil bitLockerBeanUtil= new BitLockerBeanUtil();

			if (customerID != null && customerID > 0)
			{
				List<Properties> propertiesList = smpPolicyDataProvider.getAllPolicies(null,"BitLocker", customerID,null, 0, 0);
				logger.log(Level.INFO, "{0} : {1} :: PolicyCount:{2}", new Object[] { sourceClass,sourceMethod, propertiesList.size() });

				for (Properties policy : propertiesList)
				{
					// Boolean.parseBoolean yields true only for the text "true" in any case, so a
					// status such as "1" is skipped; a missing status key throws, and the catch
					// turns that into false.
					if (Boolean.parseBoolean(policy.get("status").toString()))// This check has to be added for filtering enabled policies
					{
						logger.log(Level.INFO, "{0} : {1} :: PolicyId:{2}", new Object[] { sourceClass,sourceMethod, policy.get("policyID") });
						// A policyID that does not parse as a long aborts the whole customer
						// through the catch, after any earlier policies already had their JSON
						// built.
						policyID = Long.parseLong(policy.get("policyID").toString());
						bitLockerBeanUtil.generateBitLockerPolicyJSON(policyID, customerID);
						policyIDs.add(policyID);
					}
				}
				
				// With no enabled policy the collection work is skipped, but the meta JSON below
				// is still generated.
				if(!policyIDs.isEmpty()) {
					/** Only those collections which are associated to the policies need to be re-generated */
					ArrayList<Long> collectionIds = new ArrayList<>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs,false).keySet());
					logger.log(Level.INFO, "{0} : {1} :: Collection IDs:{2}", new Object[] { sourceClass,sourceMethod, collectionIds });

					ConfigHandlerCore configHandlerCore= new ConfigHandlerCore();
					// Versions and XML are updated for all gathered collection IDs in one call
					// before metadata is generated per collection.
					configHandlerCore.updateVersionsAndGenerateXml(collectionIds);

					BLMConfigHandler blmConfigHandler =new BLMConfigHandler();
					for(Long colId:collectionIds)
					{
						blmConfigHandler.generateBLMMetaData(colId,customerID);
					}
				}
				bitLockerBeanUtil.generateBitLockerPolicyMetaJSON(customerID);

				logger.log(Level.FINEST, "{0} : {1} :: Collection version update and xml file generation", new Object[] { sourceClass,sourceMethod });

				isUpdate = true;
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "{0} : {1} :: Exception while regeneratePolicyAndCollections method invokation : {2}", new Object[] { sourceClass,sourceMethod, e });
			isUpdate = false;
		}
		return isUpdate;
	}

    /**
     * Sets both key protector columns on every BitLocker policy joined to a Policy row, in two
     * passes. Rows with MACHINES_WITHOUT_TPM true get TPM and PASSPHRASE, rows with it false get
     * TPM and NONE, and rows matching neither value are left unchanged. Returns false and logs if
     * either update throws.
     */
    public static boolean updateProtectors() {
        String sourceMethod = "updateProtectors";
        logger.info(sourceClass + " : " + sourceMethod + " invoked");

        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("BitLockerMgmtPolicy");
            // An inner join, so policy rows without a matching Policy row are not touched.
            updateQuery.addJoin(new Join("BitLockerMgmtPolicy","Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            updateQuery.setCriteria(new Criteria(Column.getColumn("BitLockerMgmtPolicy", "MACHINES_WITHOUT_TPM"), Boolean.valueOf(true), QueryConstants.EQUAL));

            updateQuery.setUpdateColumn("KPT_WITH_TPM", BLMDataDictConstants.SupportedKeyProtectorType.TPM.getSupportedKeyProtectorTypeId());
            updateQuery.setUpdateColumn("KPT_WITHOUT_TPM", BLMDataDictConstants.SupportedKeyProtectorType.PASSPHRASE.getSupportedKeyProtectorTypeId());
            SyMUtil.getPersistence().update(updateQuery);


            // A fresh query is built for the second pass so the first pass's criteria and update
            // columns are not carried over.
            updateQuery = new UpdateQueryImpl("BitLockerMgmtPolicy");
            updateQuery.addJoin(new Join("BitLockerMgmtPolicy","Policy", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));

            updateQuery.setCriteria(new Criteria(Column.getColumn("BitLockerMgmtPolicy", "MACHINES_WITHOUT_TPM"), Boolean.valueOf(false), QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("KPT_WITH_TPM", BLMDataDictConstants.SupportedKeyProtectorType.TPM.getSupportedKeyProtectorTypeId());
            updateQuery.setUpdateColumn("KPT_WITHOUT_TPM", BLMDataDictConstants.SupportedKeyProtectorType.NONE.getSupportedKeyProtectorTypeId());
            SyMUtil.getPersistence().update(updateQuery);

            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "{0} : {1} :: Exception while updateProtectors method invokation : {2}", new Object[] { sourceClass,sourceMethod, e });
        }
        return false;
    }

	/**
	 * For criteria columns whose CRColumns table is BLMTPMDetail, rewrites a SEARCH_VALUE of 0 to
	 * "true" and then a SEARCH_VALUE of 1 to "false". One query object is reused by replacing its
	 * update column and criteria between the two runs. Returns false and logs on any exception.
	 */
	public static boolean updateBLMTPMFilter(){
		try{
			logger.info(sourceClass+" : updateBLMTPMFilter invoked");
			Criteria criteria = new Criteria(Column.getColumn("CRColumns","TABLE_NAME"), "BLMTPMDetail", QueryConstants.EQUAL);
			UpdateQuery columnUpdateQuery = new UpdateQueryImpl("CriteriaColumnDetails");
			columnUpdateQuery.addJoin(new Join("CriteriaColumnDetails", "CRColumns", new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN));
			columnUpdateQuery.setUpdateColumn("SEARCH_VALUE", "true");

			columnUpdateQuery.setCriteria(criteria.and(Column.getColumn("CriteriaColumnDetails", "SEARCH_VALUE"), 0, QueryConstants.EQUAL));
			SyMUtil.getPersistence().update(columnUpdateQuery);

			columnUpdateQuery.setUpdateColumn("SEARCH_VALUE", "false");
			columnUpdateQuery.setCriteria(criteria.and(Column.getColumn("CriteriaColumnDetails", "SEARCH_VALUE"), 1, QueryConstants.EQUAL));
			SyMUtil.getPersistence().update(columnUpdateQuery);
		}catch(Exception e){	
			logger.log(Level.SEVERE,"{0} : Error occurred during updateBLMTPMFilter :: Exception is :: {1}", new Object[] { sourceClass,e});		
			return false;
		}
		return true;
	}
	
	/**
	 * Finds the roles outside the listed ones that hold module 83 and gives each of them module 98
	 * as well. Role 8 is listed only in MSP setups. Any failure is wrapped and rethrown.
	 */
	public static void mapBLMRecKeyRoleModuleMapping() throws Exception {
	    logger.log(Level.INFO, "Entering into mapUMRoleModuleMapping()");
	    try {

	        ArrayList<Long> criteriaModule = new ArrayList<>();
	        // Every ID here is read from the UVHValues table, so a pattern with no row throws and
	        // is wrapped by the catch below.
	        criteriaModule.add(getUVHValue("UMModule:UM_MODULE_ID:83").longValue());

	        ArrayList<Long> criteriaRole = new ArrayList<>();
	        criteriaRole.add(getUVHValue("UMRole:UM_ROLE_ID:1").longValue());
	        criteriaRole.add(getUVHValue("UMRole:UM_ROLE_ID:12").longValue());
	        criteriaRole.add(getUVHValue("UMRole:UM_ROLE_ID:13").longValue());

	        if (CustomerInfoUtil.getInstance().isMSP()) {
	            criteriaRole.add(getUVHValue("UMRole:UM_ROLE_ID:8").longValue());
	        }

	        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("UMRoleModuleRelation"));
	        selectQuery.addSelectColumn(new Column("UMRoleModuleRelation", "UM_MODULE_ID"));
	        selectQuery.addSelectColumn(new Column("UMRoleModuleRelation", "UM_ROLE_ID"));

	        // This selects relations on module 83 whose role is not in the listed roles.
	        Criteria criteria = new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_MODULE_ID"), criteriaModule.toArray(), QueryConstants.IN);
	        Criteria roleCriteria = new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"), criteriaRole.toArray(), QueryConstants.NOT_IN);
	        criteria = criteria.and(roleCriteria);
	        selectQuery.setCriteria(criteria);

	        DataObject dobj = DataAccess.get(selectQuery);
	        WritableDataObject writeObj = new WritableDataObject();
	        Iterator itr = dobj.getRows("UMRoleModuleRelation");

	        while (itr.hasNext()) {
	            Row umRoleModuleRow = (Row)itr.next();
	            if (umRoleModuleRow != null) {
	                Long roleID = (Long)umRoleModuleRow.get("UM_ROLE_ID");
	                Row umRoleRow = new Row("UMRoleModuleRelation");
	                umRoleRow.set("UM_ROLE_ID", roleID);
	                // getUVHValue runs a database query on each iteration, once per selected row.
	                umRoleRow.set("UM_MODULE_ID", getUVHValue("UMModule:UM_MODULE_ID:98"));
	                writeObj.addRow(umRoleRow);
	            }
	        }
	        // All queued relations are written together with a single add after the loop.
	        DataAccess.add(writeObj);
	        logger.log(Level.INFO, "Successfully UMROLEMODULERELATION is mapped  ");
	    }
	    catch (Exception ex) {
	        // Any failure, including one from getUVHValue, reaches the caller as a plain Exception
	        // with the cause attached.
	        throw new Exception("Exception in UMROLEMODULERELATION", ex);
	    }
	}
	
	/**
	 * Reads the GENVALUES column of the UVHValues row whose PATTERN equals uvhPattern. Any
	 * failure, including no matching row, is rethrown as DataAccessException, so the initial 0 is
	 * never returned.
	 */
	public static Long getUVHValue(String uvhPattern) throws DataAccessException {
	        Criteria criteria = new Criteria(Column.getColumn("UVHValues", "PATTERN"), uvhPattern, QueryConstants.EQUAL);
	        DataObject dobj = null;
	        Long uvhValue = Long.valueOf(0L);
	        try {
	            dobj = DataAccess.get("UVHValues", criteria);
	            Row accRow = dobj.getFirstRow("UVHValues");
	            uvhValue = (Long)accRow.get("GENVALUES");
	            logger.log(Level.INFO, "UVHPattern:: {0} , UVHVALUE :: {1}", new Object[] { uvhPattern, uvhValue });
	            return uvhValue;
	        }
	        catch (Exception re) {
	            throw new DataAccessException("Exception occured while fetching data object", re);
	        }
	}

}
