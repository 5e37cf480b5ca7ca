/*
 * Reports how one custom group is used by the BitLocker module. For a technician holding the
 * DataEncryption_Read role, it fills a usage record with a view name chosen by the group's
 * category, the group's BitLocker policy count, and a localized label that carries that count. For
 * a technician without that role, or on any exception, it returns null.
 */
package com.me.smp.bitlockermanagement.core.service;

import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.service.SMPCGDeployments;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMCgServiceUtil implements SMPCGDeployments
{
	/**
	 * Set once in the constructor and used only as the prefix of log messages.
	 */
	private String sourceClass;

	private static final Logger LOGGER = Logger.getLogger("BLMLogger");

	public BLMCgServiceUtil()
	{
		this.sourceClass = BLMCgServiceUtil.class.getSimpleName();
	}

	@Override
	public CGUsageModuleDetails getCGUsageInModuleDetails(Long customGroupID)
	{
		String sourceMethod = "getCGUsageInModuleDetails";
		// The record starts empty and is replaced by null on both the no-access path and the
		// failure path, so callers must handle a null result.
		CGUsageModuleDetails cgUsageModuleDetails =new CGUsageModuleDetails();
		try
		{
			LOGGER.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			// The category is looked up for the current customer, so the same group ID is resolved
			// within that customer's scope.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Integer cgCategory = ResourceDataProvider.getCGCategoryID(customGroupID, customerId);
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Integer count=null;
			// The role is checked for the logged-in technician, not for the group, so the same
			// group can give details to one user and null to another.
			if (DMUserHandler.isUserInRole(technicianID, "DataEncryption_Read"))
			{
				// category 2: dynamic computer group
				if (cgCategory == 2)
				{
					cgUsageModuleDetails.setViewName("BLMDynamicGroupDeployView");
				}
				else
				{
					cgUsageModuleDetails.setViewName("BLMCGPolicySummaryView");
				}
				// The count covers only policies of the BitLocker type attached to this group.
				count = new SMPDataProviderUtil().getPolicyCountForCG(customGroupID, "BitLocker");
				cgUsageModuleDetails.setCount(count);
				cgUsageModuleDetails.setUniqueName(I18N.getMsg("dc.es_addon.bitlocker"));
				// For a count of 3 the display name is the localized label followed by "(3)"; for
				// a count of 0 no suffix is added.
				cgUsageModuleDetails.setDisplayName(I18N.getMsg("dc.es_addon.bitlocker").concat(count != 0 ? "(" + count + ")" : ""));
			}
			else
			{
				cgUsageModuleDetails = null;
				LOGGER.log(Level.INFO, "{0} : {1} : User does not have access to BLM module", new Object[]{sourceClass, sourceMethod});

			}
		}
		catch (Exception ex)
		{
			// A failure gives no details, as for a user without access, rather than a partial result.
			cgUsageModuleDetails = null;
			LOGGER.log(Level.SEVERE, "{0} : {1} : Exception occurred {2}", new Object[]{sourceClass, sourceMethod, ex});
		}
		return cgUsageModuleDetails;
	}
}
