/*
 * Renders status-style cells in BitLocker management tables by turning each raw column value into
 * a StatusBean and then writing that bean into the cell's rendered attributes. The column alias
 * picks the mapping: numeric IDs go through BitLockerBeanUtil lookups, booleans and OS names are
 * mapped inline, and unlisted aliases fall back to a yet-to-apply label. One shared step then
 * places the label either in VALUE or, when the bean has a CSS class, in a styled prefix. The same
 * step adds an icon where an image path was set. Any exception leaves the cell showing --.
 */
package com.me.smp.bitlockermanagement.core.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.authorization.NewViewRolecheckerTransformer;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.common.api.v1.model.StatusBean;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BLMStatusTransformer extends NewViewRolecheckerTransformer
{
    private static final String SOURCE_CLASS = BLMStatusTransformer.class.getName();
    private static final Logger LOGGER = Logger.getLogger("WebClientLogger");

    @Override
    public void renderCell(TransformerContext tableContext)
    {
        String sourceMethod = "renderCell";
        ViewContext viewCtx = tableContext.getViewContext();
        String viewName = viewCtx.getUniqueId();
        String displayColumn = tableContext.getDisplayName();
        String columnAlias = tableContext.getPropertyName();

        HttpServletRequest request = viewCtx.getRequest();
        // Read before the try block and used only at the end, to decide whether icons are
        // attached.
        String isExport = request.getParameter("isExport");

        LOGGER.log(Level.INFO, "{0} : {1} :: Entered into BLMStatusTransformer.renderCell() for the viewName: {2} and displayColumn: {3}", new Object[]{SOURCE_CLASS, sourceMethod, viewName, displayColumn});

        try
        {
            // Parent rendering runs first, so the entries written below are put over whatever it
            // left in the rendered attributes.
            super.renderCell(tableContext);
            Object status = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();

            // Only the TPM availability column treats a missing value as false, so it renders
            // Unavailable instead of --. A null BLMResourceDetail.IS_AVAILABLE still reaches the
            // -- branch below.
            if (columnAlias.equals("BLMTPMDetail.IS_AVAILABLE"))
            {
                status = status != null ? status : "false";
            }
            // Nulls stop here with VALUE set to --, before any switch case tries to parse them.
            if (status == null)
            {
                columnProperties.put("VALUE", "--");
                return;
            }
            String statusID = status.toString();
            StatusBean statusBean = null;

            switch (columnAlias)
            {
                case "Policy.STATUS":
                {
                    // Non-numeric text makes parseInt throw, and the catch block turns that into
                    // --.
                    statusBean = BitLockerBeanUtil.getPolicyStatus(Integer.parseInt(statusID));
                    break;
                }

                case "BitLockerStatus.LOCK_STATUS":
                    statusBean = new StatusBean();

                    // Only digit strings are looked up. Numeric IDs other than the unlocked and
                    // locked ones show -- with no icon.
                    if (statusID.matches("\\d+"))
                    {
                        Integer lockId = Integer.parseInt(statusID);

                        if (lockId.equals(BLMDataDictConstants.LockStatus.UNLOCKED.getLockStatusId()))
                        {
                            statusBean.setStatus(BitLockerBeanUtil.getLockStatus(lockId));
                            statusBean.setImagePath("/images/bitlocker/unlocked.png");
                        }
                        else if (lockId.equals(BLMDataDictConstants.LockStatus.LOCKED.getLockStatusId()))
                        {
                            statusBean.setStatus(BitLockerBeanUtil.getLockStatus(lockId));
                            statusBean.setImagePath("/images/bitlocker/locked.png");
                        }
                        else
                        {
                            statusBean.setStatus("--");
                        }
                    }
                    break;

                case "BitLockerStatus.ENCRYPTION_STATUS":
                {
                    if (statusID.matches("\\d+"))
                    {
                        // This takes two lookups. The numeric ID is first turned into an
                        // encryption status string, and that string then selects the bean. After
                        // this line statusID no longer holds the number.
                        statusID = BitLockerBeanUtil.getEncryptionStatus(Integer.valueOf(statusID));

                        statusBean = BitLockerBeanUtil.getEncryptionStatusBean(statusID);
                    }
                    break;
                }

                case "Computer.OS_NAME":
                {
                    statusBean = new StatusBean();

                    // Any value containing Windows is shown as it stands with the Windows icon.
                    // For example, Windows 11 Pro keeps its text, while any other OS name shows
                    // --.
                    if (statusID.contains("Windows"))
                    {
                        statusBean.setStatus(statusID);
                        statusBean.setImagePath("/images/bitlocker/windows.png");
                    }
                    else
                    {
                        statusBean.setStatus("--");
                    }
                    break;
                }

                case "ResourcePolicy.STATUS_ID":
                {
                    // The last contact time is read from an associated column of the same row. It
                    // is null when the row has no recorded contact time.
                    String lastContact = tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME") != null ? tableContext.getAssociatedPropertyValue("AgentContact.LAST_CONTACT_TIME").toString() : null;

                    // The policy status is looked up only when a contact time exists and the
                    // status is a digit string. Every other combination falls through to a
                    // yet-to-apply bean with ID -1. For example, status 2 with a contact time uses
                    // getSystemPolicyStatus(2), while status 2 without one shows yet to apply.
                    boolean yetToApply = true;
                    if ((lastContact != null) && (statusID.matches("\\d+")))
                    {
                        statusBean = BitLockerBeanUtil.getSystemPolicyStatus(Integer.parseInt(statusID));
                        yetToApply = false;
                    }
                    if ((lastContact != null) && (!yetToApply))
                    {
                        break;
                    }
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);
                    statusBean.setStatus(I18N.getMsg("blm.yet_to_apply", new Object[0]));
                    break;
                }

                case "BitLockerStatus.PROTECTION_STATUS":
                {
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);

                    // The value is parsed before the lookup, so a non-numeric value throws and the
                    // cell shows --. IDs other than unprotected and protected get a label but have
                    // no CSS class set here.
                    int protectionId = Integer.parseInt(statusID);

                    statusBean.setStatus(BitLockerBeanUtil.getProtectionStatus(protectionId));

                    if (protectionId == BLMDataDictConstants.ProtectionStatus.UNPROTECTED.getProtectionStatusId())
                    {
                        statusBean.setClassPath("smp-status--failed");
                    }
                    else if (protectionId == BLMDataDictConstants.ProtectionStatus.PROTECTED.getProtectionStatusId())
                    {
                        statusBean.setClassPath("smp-status--success");
                    }
                    break;
                }

                case "BLMTPMDetail.IS_AVAILABLE":
                case "BLMResourceDetail.IS_AVAILABLE":
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);

                    // Boolean.parseBoolean accepts only true, in any letter case. Every other
                    // string, including the false default set above, renders as Unavailable with
                    // the failed style.
                    boolean isAvailable = Boolean.parseBoolean(statusID);

                    if (isAvailable)
                    {
                        statusBean.setStatus(I18N.getMsg("dc.common.AVAILABLE", new Object[0]));
                        statusBean.setClassPath("smp-status--success");
                    }
                    else
                    {
                        statusBean.setStatus(I18N.getMsg("blm.unavailable", new Object[0]));
                        statusBean.setClassPath("smp-status--failed");
                    }
                    break;

                // Every alias not listed above renders as yet to apply with the ytp style,
                // whatever its value is.
                default:
                    statusBean = new StatusBean();
                    statusBean.setStatusID(-1);
                    statusBean.setStatus(I18N.getMsg("blm.yet_to_apply", new Object[0]));
                    statusBean.setClassPath("smp-status--ytp");
            }

            // Beans with a CSS class render through PREFIX_TEXT and PREFIX_TEXT_CSS and leave
            // VALUE empty. Beans without one put their label straight into VALUE.
            if(statusBean.getClassPath() == null) {
                columnProperties.put("VALUE", statusBean.getStatus());
            } else {
                columnProperties.put("VALUE", "");
                columnProperties.put("PREFIX_TEXT", statusBean.getStatus());
                columnProperties.put("PREFIX_TEXT_CSS", statusBean.getClassPath());
            }
            // An icon is added whenever an image path is set. The one exception is when
            // CustomerInfoUtil.isSAS() is true and the request's isExport parameter equals true.
            if ((statusBean.getImagePath() != null) && ((!CustomerInfoUtil.isSAS()) || (isExport == null) || (!isExport.equals("true"))))
            {
                tableContext.getRenderedAttributes().put("ICON", statusBean.getImagePath());
            }
        }
        catch (Exception e)
        {
            // Any failure, including one inside the parent rendering, is logged with the view
            // name, and the cell falls back to --.
            LOGGER.log(Level.SEVERE, SOURCE_CLASS + " : " + sourceMethod + ":: " + "Exception occured while rendering cell value for BLMStatusTransformer: " + viewName, e);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
