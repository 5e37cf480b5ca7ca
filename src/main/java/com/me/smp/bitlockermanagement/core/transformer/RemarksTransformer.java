/*
 * Fills in null deployment cells in BitLocker views. A null value becomes -- by default. The
 * DEPLOY_STATUS and DEPLOY_REMARKS columns instead derive a label from the row's last contact time
 * and its policy and applied-policy counts. Labels longer than 20 characters are shortened, with a
 * mouse-over showing the full text, and any exception resets the cell to --.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemarksTransformer extends NewViewRolecheckerTransformer {

    private static final String SOURCE_CLASS = RemarksTransformer.class.getName();
    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");


    @Override
    public void renderCell(TransformerContext tableContext) {
        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();
        LOGGER.log(Level.INFO, "{0} : {1} :: Entered into RemarksTransformer.renderCell() for the viewName: {2} and displayColumn: {3}", new Object[]{SOURCE_CLASS, sourceMethod, viewName, displayColumn});
        try {
            super.renderCell(tableContext);

            Object presentValue = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            if(presentValue == null) {
                columnProperties.put("VALUE", "--");
                // Alias matching ignores case, so deploy_status matches as well.
                if(columnAlias.equalsIgnoreCase("DEPLOY_STATUS")) {
                    String lastContact = tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME").toString() : null;
                    // Missing counts default to 0. A count that is not an integer throws
                    // NumberFormatException, which the catch block turns into --.
                    Integer policyCount = tableContext.getAssociatedPropertyValue("policy_count") != null ? Integer.parseInt(tableContext.getAssociatedPropertyValue("policy_count").toString()) : 0;
                    Integer appliedPolicyCount = tableContext.getAssociatedPropertyValue("applied_policy_count") != null ? Integer.parseInt(tableContext.getAssociatedPropertyValue("applied_policy_count").toString()) : 0;

                    if(lastContact != null) {
                        // The order of checks matters: zero applied policies shows yet to apply
                        // even when policy_count is also 0. Otherwise, 3 policies with 3 applied
                        // shows applied success, and 3 policies with 1 applied shows in progress.
                        if(appliedPolicyCount == 0) {
                            columnProperties.put("VALUE", I18N.getMsg("blm.yet_to_apply", new Object[0]));
                        } else if(policyCount <= appliedPolicyCount) {
                            columnProperties.put("VALUE", I18N.getMsg("blm.applied_success", new Object[0]));
                        } else if(policyCount > appliedPolicyCount) {
                            columnProperties.put("VALUE", I18N.getMsg("dc.common.status.in_progress", new Object[0]));
                        } else {
                            columnProperties.put("VALUE", "--");
                        }
                    } else {
                        // Without a contact time the status is yet to apply, whatever the counts
                        // are.
                        columnProperties.put("VALUE", I18N.getMsg("blm.yet_to_apply", new Object[0]));
                    }

                } else if(columnAlias.equalsIgnoreCase("DEPLOY_REMARKS")) {
                    String lastContact = tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME").toString() : null;
                    Integer policyCount = tableContext.getAssociatedPropertyValue("policy_count") != null ? Integer.parseInt(tableContext.getAssociatedPropertyValue("policy_count").toString()) : 0;
                    Integer appliedPolicyCount = tableContext.getAssociatedPropertyValue("applied_policy_count") != null ? Integer.parseInt(tableContext.getAssociatedPropertyValue("applied_policy_count").toString()) : 0;

                    if(lastContact != null) {

                        // These are the same checks as the status column, with remark labels. Zero
                        // applied gives none applied, at least as many applied as assigned gives
                        // all applied, and fewer gives partially applied.
                        if(appliedPolicyCount == 0) {
                            columnProperties.put("VALUE", I18N.getMsg("blm.none_policy_applied", new Object[0]));
                        } else if(policyCount <= appliedPolicyCount) {
                            columnProperties.put("VALUE", I18N.getMsg("blm.all_policy_applied", new Object[0]));
                        } else if(policyCount > appliedPolicyCount) {
                            columnProperties.put("VALUE", I18N.getMsg("blm.partially_apply", new Object[0]));
                        } else {
                            columnProperties.put("VALUE", "--");
                        }

                    } else {
                        // A row with no contact time is reported with the agent-not-installed
                        // message.
                        columnProperties.put("VALUE", I18N.getMsg("desktopcentral.webclient.tools.remotecontrol.agent_not_installed", new Object[0]));
                    }
                }

                // This runs for every null cell. A long localized label is cut to its first 20
                // characters plus ..., with ACTUAL_VALUE holding the full text, while the plain --
                // is never cut.
                if (String.valueOf(columnProperties.get("VALUE")).length() > 20) {
                    columnProperties.put("TRIMMED_VALUE", String.valueOf(columnProperties.get("VALUE")).substring(0, 20) + "...");
                    columnProperties.put("ACTUAL_VALUE", columnProperties.get("VALUE"));
                    columnProperties.put("MESSAGE_DISPLAYER","showMessageOnTextMouseOver");
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + ":: " + "Exception occured while rendering cell value RemarksTransformer : " + viewName, e);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
