/*
 * Decides which columns of BitLocker views are rendered for the current user, based on the
 * request's roles and an export flag. An export hides CHECKBOX and STATUS_ACTION for everyone.
 * Outside that, admins see every column. Other users lose the checkbox in the policy and trash
 * lists, and see the status-action column only in the policy list and only with the write role.
 * All remaining cases defer to the superclass check.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import javax.servlet.http.HttpServletRequest;

public class BLMRoleTransformer extends NewViewRolecheckerTransformer {


    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tablecontext) throws Exception {
        ViewContext vc = tablecontext.getViewContext();
        String viewName = vc.getUniqueId();
        HttpServletRequest request = vc.getRequest();
        Boolean isAdmin = request.isUserInRole("DataEncryption_Admin");
        Boolean isWrite = request.isUserInRole("DataEncryption_Write");
		String isExport = request.getParameter("isExport");
		String columnAlias = tablecontext.getPropertyName();
		// This runs before the role test, so even admins get no CHECKBOX or STATUS_ACTION column
		// in an export.
		if(isExport != null && isExport.equalsIgnoreCase("true")) {
			if(columnAlias != null) {
				if((columnAlias.equals("CHECKBOX")) || (columnAlias.equals("STATUS_ACTION"))) {
					return false;
				}
			}
		}
        if (isAdmin) {
            return true;
        } else if (columnAlias.equalsIgnoreCase("CHECKBOX") && (viewName.equalsIgnoreCase("BitLockerPolicyListView") || viewName.equalsIgnoreCase("BitLockerPolicyTrashListView"))) {
			return false;
		} else if (columnAlias.equalsIgnoreCase("STATUS_ACTION") && viewName.equalsIgnoreCase("BitLockerPolicyListView")) {
			if (isWrite) {
				return true;
			}
        	return false;
		}
		else if (columnAlias.equalsIgnoreCase("STATUS_ACTION")) {
			return false;
		}
        // Reached only by non-admins, for columns that none of the branches above decide.
        return super.checkIfColumnRendererable(tablecontext);
    }
}
