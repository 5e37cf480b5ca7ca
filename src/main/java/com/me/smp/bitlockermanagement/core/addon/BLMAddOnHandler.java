/*
 * Answers the add-on framework's lifecycle callbacks for the BitLocker add-on, where status 1 or 2
 * means enable and 0 means disable. Per-customer pre-handling stores the enabled flag through
 * BLMAddOnUtil. Post-handling regenerates metadata files for a real customer and adds the add-on
 * to, or removes it from, the cache. Setup post-handling turns the BitLocker workflow schedulers
 * on or off. In the free edition, computer changes prune collections outside the free-edition
 * target. Many other callbacks return fixed values or do nothing.
 */
package com.me.smp.bitlockermanagement.core.addon;

import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.dc.server.addons.utils.AddOnsCacheUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;
import com.me.smp.common.util.SMPPolicyUtil;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BLMAddOnHandler implements AddOnsApplicationHandler, FreeAddOnsComputerListener {

	private static String sourceClass = "BLMAddOnHandler";
	private static Logger logger = Logger.getLogger("BLMLogger");

	@Override
	public void computersModified(Long[] resourceIds) {
		try {
			SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
			// Nothing happens unless the feature flags report BitLocker as applicable.
			boolean addonState = securityAddOnFlags.isAddonApplicable("BitLocker");

			if (addonState) {
				logger.log(Level.INFO, "{0} : BLM Addon is in Active State", new Object[]{sourceClass});
				if(securityAddOnFlags.isSecurityFreeEdition()) {
					logger.log(Level.INFO, "BLM Addon license state in free edition");
					// The customer is taken from the first resource ID alone; an empty array
					// throws, and the catch below logs the exception.
					Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceIds[0]);
					// Passes the fixed value 1020 together with the resolved customer.
					new SMPPolicyUtil().clearAllCollectionWithoutFreeEditionCGTarget(1020, customerId);
				}
			}

		}
		catch (Exception e) {
			// Every exception is only logged, so the caller never sees a failure from this
			// listener.
			logger.log(Level.SEVERE, " *** Exception in computerModified Method of BLMAddOnHandler *** ", e);
		}
	}

	@Override
	public boolean addOnStatusUpdated(int status, JSONObject jsonObject) {
		// Always reports success without doing any work.
		return true;
	}

	@Override
	public boolean addOnPreHandlingForCustomer(int status, JSONObject jsonObject) {
		String sourceMethod = "addOnPreHandlingForCustomer";
		boolean isAddOnStatusAdded = true;
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked {2}",  new Object[]{sourceClass, sourceMethod, jsonObject.toString()});
			logger.log(Level.FINEST, "{0} : {1} :: Status {2}", new Object[]{sourceClass, sourceMethod, status});
			// With no customer_id in the payload, the default is -1 in MSP mode and the current
			// customer otherwise; -1 makes updateBitlockerStatus skip its writes but still return
			// true.
			Long customerId = jsonObject.optLong("customer_id",
					CustomerInfoUtil.getInstance().isMSP() ? -1L :
							CustomerInfoUtil.getInstance().getCustomerId());

			BLMAddOnUtil blmAddOnUtil = new BLMAddOnUtil();
			// 1 and 2 enable the addon, 0 disables it
			if (status == 1 || status == 2) {
				isAddOnStatusAdded = blmAddOnUtil.updateBitlockerStatus(true, customerId);

				if (!isAddOnStatusAdded) {
					return false;
				}
			}
			else if (status == 0) {

				// Any status other than 0, 1 or 2 skips both branches and returns true.
				isAddOnStatusAdded = blmAddOnUtil.updateBitlockerStatus(false,customerId);

				if (!isAddOnStatusAdded) {
					return false;
				}
			}
		} catch (Exception ex) {
			// Any exception, including a null payload, turns into a false result.
			logger.log(Level.SEVERE,sourceClass + " : " + sourceMethod + ":: " + "Exception occurred while enabling addon" , ex);
			return false;
		}

		return true;
	}

	@Override
	public boolean addOnPostHandlingForCustomer(int status, JSONObject jsonObject) {
		String sourceMethod = "addOnPostHandlingForCustomer";
		// Uses the same customer default as pre-handling; a -1 customer skips metadata
		// regeneration, leaving dsMetaUpdateStatus true.
		Long customerId = jsonObject.optLong("customer_id",
				CustomerInfoUtil.getInstance().isMSP() ? -1L :
						CustomerInfoUtil.getInstance().getCustomerId());
		boolean dsMetaUpdateStatus = true;
		if(customerId>-1L) {
			SMPAddonUtil smpAddonUtil = new SMPAddonUtil();
			dsMetaUpdateStatus = smpAddonUtil.updatedDSMetaDataFiles(customerId);
		}
		// The cache is updated for statuses 1 and 2 and cleared for 0; other values leave it
		// unchanged.
		if(status == 1 || status == 2) {
			AddOnsCacheUtil.addOrUpdateAddOnsParamsCache("BitLocker");
		}
		if(status == 0) {
			AddOnsCacheUtil.removeAddOnInCache("BitLocker");
		}
		logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
		logger.log(Level.FINEST, "{0} : {1} :: Status of meta data generation: {2}", new Object[]{sourceClass, sourceMethod, dsMetaUpdateStatus});
		// Only logs here; no agent call is issued in this method.
		if(dsMetaUpdateStatus){
			logger.log(Level.INFO, "{0} : {1} :: Trigger agents to install addOn components (On demand NS call): {2}",
					new Object[]{sourceClass, sourceMethod,dsMetaUpdateStatus});
		}
		// The result reflects only the metadata update; cache changes cannot make it false.
		return dsMetaUpdateStatus;
	}

	@Override
	public void addOnPreHandlingForSetup(JSONObject jsonObject) {
		return;
	}

	@Override
	public void addOnPostHandlingForSetup(JSONObject jsonObject) {
		// getInt throws JSONException if status is absent. Unlike the customer callbacks, every
		// value other than 1 or 2 suspends the schedulers.
		int status = jsonObject.getInt("status");
		BLMAddOnUtil blmAddOnUtil = new BLMAddOnUtil();
		if(status == 1 || status == 2) {
			// Both branches act on the same two daily workflows and differ only in the enabled
			// flag.
			blmAddOnUtil.changeSchedulerState(blmAddOnUtil.blmWorkFlowNames(),true);
		}else {
			blmAddOnUtil.changeSchedulerState(blmAddOnUtil.blmWorkFlowNames(),false);
		}
	}

	@Override
	public void addOnPreHandlingRevert(int status, JSONObject jsonObject) {
		String sourceMethod = "addOnPreHandlingRevert";
		// Only logs; there is nothing to undo for a revert.
		try {
			logger.log(Level.INFO, "{0} : {1} :: invoked", new Object[]{sourceClass, sourceMethod});
			logger.log(Level.FINEST, "{0} : {1} :: Status {2}",
					new Object[]{sourceClass, sourceMethod, status});

		} catch (Exception ex) {
			logger.log(Level.SEVERE,sourceClass + " : " + sourceMethod + ":: " + "Exception occurred while reverting addon" , ex);
		}

	}

	@Override
	public void addOnPostHandlingRevert(int status, JSONObject jsonObject) {
		return;
	}

	@Override
	public void addOrModifyAddonsForBulkResources(JSONObject jsonObject) {
		return;
	}

	@Override
	public boolean isResourceApplicableForAddon(Long resourceId) {
		return true;
	}

	@Override
	public boolean isGroupApplicableForAddon(Long groupID) {
		return true;
	}

	@Override
	public void addAddonForResource(Long resourceId) {
		return;
	}

	@Override
	public void removeAddonForResource(Long resourceId) {
		return;
	}

	@Override
	public int getLicensedResourceCountForAddon() {
		// Returns a constant 100 whatever the actual licensed count is.
		return 100;
	}

	@Override
	public void addOnResourceLimitExceedHandling() {
		return;
	}

	@Override
	public String getAddonApplicationName() {
		return "BITLOCKER";
	}

	@Override
	public String[] getListOfApplicationRolesToBeHandled() {
		BLMAddOnUtil blmAddOnUtil = new BLMAddOnUtil();
		// Roles come from getBLMRoles for the default admin role's name; a name matching no case
		// gives an empty array.
		List<String> blmRoles=blmAddOnUtil.getBLMRoles(DMUserHandler.getDefaultAdminRole());
		return blmRoles.toArray(new String[0]);
	}

	@Override
	public void rolesUpdated() {
		return;
	}

	@Override
	public Set<Long> getViewIdListToBeHandled() {
			// Returns the view IDs of the fixed report category 17000.
			return ScheduleReportUtil.getViewIdsUnderCategory(17000);
	}
}
