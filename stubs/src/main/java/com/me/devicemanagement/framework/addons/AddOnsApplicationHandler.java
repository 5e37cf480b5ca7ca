// Stand-in for the host's interface of an add-on's application handler, which the host calls when
// the add-on is switched on or off and to learn about the add-on.
package com.me.devicemanagement.framework.addons;

import java.util.Set;
import org.json.JSONObject;

public interface AddOnsApplicationHandler {
    boolean addOnStatusUpdated(int status, JSONObject jsonObject);

    boolean addOnPreHandlingForCustomer(int status, JSONObject jsonObject);

    boolean addOnPostHandlingForCustomer(int status, JSONObject jsonObject);

    void addOnPreHandlingForSetup(JSONObject jsonObject);

    void addOnPostHandlingForSetup(JSONObject jsonObject);

    void addOnPreHandlingRevert(int status, JSONObject jsonObject);

    void addOnPostHandlingRevert(int status, JSONObject jsonObject);

    void addOrModifyAddonsForBulkResources(JSONObject jsonObject);

    boolean isResourceApplicableForAddon(Long resourceId);

    boolean isGroupApplicableForAddon(Long groupID);

    void addAddonForResource(Long resourceId);

    void removeAddonForResource(Long resourceId);

    int getLicensedResourceCountForAddon();

    void addOnResourceLimitExceedHandling();

    String getAddonApplicationName();

    String[] getListOfApplicationRolesToBeHandled();

    void rolesUpdated();

    Set<Long> getViewIdListToBeHandled();
}
