/*
 * Serves the REST endpoints under the bitlocker path: BitLocker encryption policies and their
 * lifecycle, the mapping of policies to custom groups through collections, drive summaries, and
 * the lookup and change of recovery keys. Each endpoint reads the current customer and login,
 * checks its input and the caller's scope, and hands the real work to the data providers and
 * BitLockerBeanUtil. A DCAPIException is rethrown unchanged, and any other exception becomes an
 * INTERNAL_ERROR DCAPIException. Endpoints that keep an audit trail set success values for the
 * event log and the security one-line log up front, switch them to failure values in their catch
 * blocks, and write the one-line log in finally. When a policy changes, its JSON, the versions of
 * the collections that use it, and the customer-wide meta JSON are regenerated in that order.
 */
package com.me.smp.bitlockermanagement.api.v1.controller;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtilCore;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.annotations.CustomerSegmented;
import com.me.smp.bitlockermanagement.api.v1.model.BLMGroupPolicyBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPolicyCollectionWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPolicyList;
import com.me.smp.bitlockermanagement.api.v1.model.BLMPrerequisitesWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecKeyResourceBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryKeyViewBean;
import com.me.smp.bitlockermanagement.api.v1.model.BLMRecoveryPasswordBean;
import com.me.smp.bitlockermanagement.api.v1.model.BitLockerCreatedWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.BitLockerPolicyBean;
import com.me.smp.bitlockermanagement.api.v1.model.BitLockerSummaryWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.CGNameWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.CollectionCreatedWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.PolicyDeployGetWrapperBean;
import com.me.smp.bitlockermanagement.api.v1.model.PolicyStatusBean;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerBeanUtil;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerDeployService;
import com.me.smp.bitlockermanagement.core.constants.BLMConstants;
import com.me.smp.bitlockermanagement.core.constants.BLMEventConstants;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.bitlockermanagement.core.utils.IBitLockerDataProvider;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.restapi.annotations.ValidCGUser;
import com.me.smp.common.restapi.annotations.ValidSMPPolicy;
import com.me.smp.common.restapi.annotations.ValidSMPResourceUser;
import com.me.smp.common.restapi.annotations.ValidScopeCGUser;
import com.me.smp.common.util.SMPCtrlRequestUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.common.util.SMPTransactionUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.common.util.UESParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

@Path("bitlocker")
public class BitLockerManagementController {

    /**
     * Shared by every endpoint here; messages are prefixed with sourceClass and the method name so
     * one request can be followed through the log.
     */
    private static Logger logger = Logger.getLogger("ApiLogger");
    private static String sourceClass = BitLockerManagementController.class.getName();
    /**
     * Used only to read the MIME version from the request content type when a policy is deployed
     * to a group.
     */
    private ConfigCollectionUtilCore cfgUtil = ConfigCollectionUtilCore.getInstance();
    /**
     * One helper per controller instance. It carries the scope checks, JSON generation, trash,
     * restore and delete actions, and recovery-key retrieval that the endpoints delegate to.
     */
    private BitLockerBeanUtil bitLockerBeanUtil = new BitLockerBeanUtil();

    @POST
    @Path("/blmpolicies")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Write")
    public BitLockerCreatedWrapperBean addBitlockerPolicy(BitLockerPolicyBean bitLockerPolicyBean, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "addBitlockerPolicy";
        logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
        // The principal is cast to DCUser so that roles beyond the one named in @RolesAllowed can
        // be tested; the cast would fail if the security context held another principal type.
        DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        boolean isAdmin = user.isUserInRole("Common_Write") || user.isUserInRole("CA_Write");
        boolean isBLMAdmin = user.isUserInRole("DataEncryption_Admin");
        return addUpdateBitLockerPolicy(bitLockerPolicyBean, false, isBLMAdmin, isAdmin);
    }

    @PUT
    @Path("/blmpolicies/{policyID}")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Write")
    @ValidSMPPolicy(checkCustomerRel = true, policyType = "BitLocker")
    public BitLockerCreatedWrapperBean updateBitlockerPolicy(@PathParam("policyID") Long policyID, BitLockerPolicyBean bitLockerPolicyBean, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "updateBitlockerPolicy";
        DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
        boolean isAdmin = user.isUserInRole("Common_Write") || user.isUserInRole("CA_Write");
        boolean isBLMAdmin = user.isUserInRole("DataEncryption_Admin");
        logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
        // The body ID must equal the path ID. For example, path 42 with body 43, or with no body
        // ID, gives CONFIG_INVALID_INPUT_DATA. The null test comes first because equals is called
        // on the body's value and would throw on null.
        if (bitLockerPolicyBean.getPolicyID() == null || !(bitLockerPolicyBean.getPolicyID().equals(policyID))) {
            logger.log(Level.WARNING, "{0} : {1} :: PolicyID : {2} mismatch {3}", new Object[]{sourceClass, sourceMethod, policyID, bitLockerPolicyBean.getPolicyID()});
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyID mismatch", new String[]{});
        } else {
            if (bitLockerPolicyBean.getSummaryRequest() && isBLMAdmin) {
                logger.log(Level.FINEST, "{0} : {1} :: Method just to update name and description", new Object[]{sourceClass, sourceMethod});
                return updateBitLockerPolicySummary(bitLockerPolicyBean);
            } else {
                return addUpdateBitLockerPolicy(bitLockerPolicyBean, true, isBLMAdmin, isAdmin);
            }
        }
    }

    /**
     * Writes only the summary fields through updateBitLockerPolicySummary and returns the ID that
     * call reports. Unlike addUpdateBitLockerPolicy, it opens no transaction, runs no scope or
     * action-type check, and regenerates no policy JSON, collection files or meta JSON. The event
     * and one-line values start as rename-success; a failure before the success event replaces
     * them with rename-failed values, writes that event and rethrows.
     */
    private BitLockerCreatedWrapperBean updateBitLockerPolicySummary(BitLockerPolicyBean bitLockerPolicyBean) throws DCAPIException {
        String sourceMethod = "updateBitLockerPolicySummary";
        BitLockerCreatedWrapperBean statusBean = new BitLockerCreatedWrapperBean();
        IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        String i18n = "blm.event.POLICY_RENAME_SUCCESS";
        int eventId = BLMEventConstants.BLM_POLICY_RENAME_SUCCESS;
        // Set before the try so the catch blocks can still write an event when the failure happens
        // before these are read; in that case loginUser is empty and customerID is null.
        String loginUser = "";
        Long customerID = null;
        Object remarksArgs = null;
        String oneLineMethodName = "POLICY_RENAME_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
            customerID = CustomerInfoUtil.getInstance().getCustomerId();
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = bitLockerPolicyBean.getPolicyName();
            // The one-line log object is filled before the update so that the finally block names
            // the policy even when the update throws.
            oneLineLoggerObj.put("POLICY_ID", bitLockerPolicyBean.getPolicyID());
            oneLineLoggerObj.put("POLICY_NAME", bitLockerPolicyBean.getPolicyName());
            statusBean.setPolicyID(bitLockerDataProvider.updateBitLockerPolicySummary(bitLockerPolicyBean.fetchProperties()));
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
        } catch (DCAPIException sme) {
            // A DCAPIException keeps its own error code for the caller; only other exceptions are
            // replaced by INTERNAL_ERROR below.
            logger.log(Level.SEVERE, sourceClass + " : " + "updateBitLockerPolicySummary" + "::" + "Exception while forming updateBitLockerPolicySummary response", sme);
            i18n = "blm.event.POLICY_RENAME_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_RENAME_FAILED;
            oneLineMethodName = "POLICY_RENAME_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + "updateBitLockerPolicySummary" + "::" + "Exception while forming updateBitLockerPolicySummary response", ex);
            i18n = "blm.event.POLICY_RENAME_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_RENAME_FAILED;
            oneLineMethodName = "POLICY_RENAME_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            // Runs on success and failure alike; oneLineMethodName is what tells the two apart in
            // the security log.
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return statusBean;
    }

    /**
     * Restores trashed policies and needs DataEncryption_Admin. The checks run in order: a
     * non-empty ID list, then isPolicyAvailable with the true flag over every submitted ID (the
     * error text treats its failure as published policies being present), then filtering by
     * customer through validatePoliciesPerCustomer. Only the list that filter returns is restored
     * and returned, and an empty result is refused as out of scope.
     */
    @PUT
    @Path("/policy/restore")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public List restorePolicyDetails(BLMPolicyList blmPolicyList) throws DCAPIException {
        String sourceMethod = "restorePolicyDetails";
        List<Long> policyIDs = new ArrayList<Long>();
        String regex = "\\d+";
        String i18n = "blm.event.POLICY_RESTORE_SUCCESS";
        int eventId = BLMEventConstants.BLM_POLICY_RESTORE_SUCCESS;
        String loginUser = "";
        Object remarksArgs = null;
        Long customerID = null;
        String oneLineMethodName = "POLICY_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            logger.log(Level.INFO, "{0} : {1} :: Invoked with policyID: {2}", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
            // A null or empty list is refused before any database lookup, so the provider calls
            // below always receive at least one ID.
            if (blmPolicyList.getIds() == null || blmPolicyList.getIds().isEmpty()) {
                logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} Not a valid digit", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyID should be a digit", new String[]{});
            } else if (!smpPolicyDataProvider.isPolicyAvailable(blmPolicyList.getIds(), "BitLocker", true, null)) {
                logger.log(Level.INFO, "{0} : {1} :: Published policies present in provided policy list which cannot be restore", new Object[]{sourceClass, sourceMethod});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, " Trashed policies can only be restored", new String[]{});
            } else {
                policyIDs = smpPolicyDataProvider.validatePoliciesPerCustomer(blmPolicyList.getIds());
                if (policyIDs.isEmpty()) {
                    logger.log(Level.WARNING, "{0} : {1} :: PolicyIDs : {2} not in scope", new Object[]{sourceClass, sourceMethod, blmPolicyList});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected policies are not in your scope", new String[]{});
                } else {
                    // The customer and login are read only after validation passes, so events for
                    // earlier failures carry an empty login and a null customer.
                    customerID = CustomerInfoUtil.getInstance().getCustomerId();
                    loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    // The name string from getPolicyNames goes through trimTrialingComma and is
                    // then reused as the event remarks and as POLICY_NAME in the one-line log.
                    remarksArgs = BitLockerBeanUtil.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policyIDs));
                    oneLineLoggerObj.put("POLICY_ID", policyIDs);
                    oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
                    // The success event is added only after restorePolicy returns; if the restore
                    // throws, the catch blocks write POLICY_RESTORE_FAILED instead.
                    bitLockerBeanUtil.restorePolicy(policyIDs);
                    dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
                }

            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming  response", sme);
            i18n = "blm.event.POLICY_RESTORE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_RESTORE_FAILED;
            oneLineMethodName = "POLICY_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            i18n = "blm.event.POLICY_RESTORE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_RESTORE_FAILED;
            oneLineMethodName = "POLICY_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }

        return policyIDs;
    }

    /**
     * Moves policies to trash. After the DataEncryption_Write gate it filters the IDs by customer,
     * checks availability with the false flag, and then decides scope; scopeVal true means refuse.
     * Common_Write and CA_Write holders skip the scope decision entirely. On refusal this method
     * writes a trash-failed event and throws 403. On success it writes no event itself and instead
     * passes the names and login to trashPolicy.
     */
    @PUT
    @Path("/policy/trash")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Write")
    public List trashPolicyDetails(BLMPolicyList blmPolicyList, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "trashPolicyDetails";
        List<Long> policyIds = new ArrayList<Long>();
        Long customerID = null;
        // Starts false so that callers who skip the scope block fall straight through to
        // trashPolicy.
        boolean scopeVal = false;
        String oneLineMethodName = "POLICY_TRASH_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            logger.log(Level.INFO, "{0} : {1} :: API Invoked with policyID: {2}", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
            if (blmPolicyList.getIds() == null || blmPolicyList.getIds().isEmpty()) {
                logger.log(Level.WARNING, "{0} : {1} :: policyID: {2} Not a valid digit", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyID should be a digit", new String[]{});
            } else {
                // The login ID drives the scope lookups and validateScope, while the user ID is
                // compared with the policy's CREATED_BY column; the two IDs are not
                // interchangeable.
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
                boolean isAdmin = user.isUserInRole("Common_Write") || user.isUserInRole("CA_Write");
                boolean isBLMAdmin = user.isUserInRole("DataEncryption_Admin");
                // Filtering by customer runs before the availability check, but that check is
                // still given the unfiltered IDs from the request.
                policyIds = smpPolicyDataProvider.validatePoliciesPerCustomer(blmPolicyList.getIds());
                if (policyIds.isEmpty()) {
                    logger.log(Level.WARNING, "{0} : {1} :: policyID: {2} not in scope", new Object[]{sourceClass, sourceMethod, blmPolicyList});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected policies are not in your scope", new String[]{});
                }
                if (!smpPolicyDataProvider.isPolicyAvailable(blmPolicyList.getIds(), "BitLocker", false, null)) {
                    logger.log(Level.WARNING, "{0} : {1} :: policyID: {2} not available", new Object[]{sourceClass, sourceMethod, blmPolicyList});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available", new String[]{});
                }
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                String remarksArgs = BitLockerBeanUtil.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policyIds));
                // The one-line log records the IDs as submitted, while the scope checks and the
                // trash act on the filtered policyIds.
                oneLineLoggerObj.put("POLICY_ID", blmPolicyList.getIds());
                oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

                // A login scope of 0 is what lets a DataEncryption_Admin have each policy checked
                // individually; any other scope value falls to the stricter branches below.
                Long scopeId = DMUserHandler.getLoginScope(loginID);
                if (!isAdmin) {
                    // Decision for non-admins. A BLM admin with scope 0 has each policy passed to
                    // validateScope. Anyone else is refused outright when more than one policy is
                    // selected. With a single policy, validateScope must pass, and a non-BLM-admin
                    // must also be its creator. For example, a plain writer trashing one policy
                    // they created passes; the same writer sending two IDs is refused without any
                    // lookup.
                    if (isBLMAdmin && scopeId == 0) {
                        // Any policy outside the user's scope blocks the whole request
                        for (Object policyId : policyIds) {
                            // The scope check is given the constant 5 here, whereas
                            // addUpdateBitLockerPolicy passes the policy's action type in the same
                            // position.
                            if (!bitLockerBeanUtil.validateScope((Long) policyId, loginID, isBLMAdmin, isAdmin, 5)) {
                                scopeVal = true;
                                break;
                            }
                        }
                    } else if (policyIds.size() > 1) {
                        scopeVal = true;
                    } else {
                        // get(0) cannot fail here because an empty filtered list was already
                        // refused above.
                        scopeVal = !bitLockerBeanUtil.validateScope(policyIds.get(0), loginID, isBLMAdmin, isAdmin, 5);
                        if (!scopeVal && !isBLMAdmin) {
                            Object createdBy = smpPolicyDataProvider.policyDetails(policyIds.get(0), null, "CREATED_BY", "BitLocker");
                            // A missing CREATED_BY value refuses the request; otherwise the stored
                            // value must equal the caller's Long user ID for the trash to go
                            // ahead.
                            if (createdBy != null) {
                                scopeVal = !(createdBy.equals(userID));
                            } else {
                                scopeVal = true;
                            }

                        }
                    }
                }
                // The failed event is written here, before the throw, because the DCAPIException
                // catch below only relabels the one-line log and writes no event.
                if (scopeVal) {
                    logger.log(Level.WARNING, "{0} : {1} :: PolicyIDs: {2} You don't have access to the selected policy", new Object[]{sourceClass, sourceMethod, policyIds});
                    String i18n = "blm.event.POLICY_TRASH_FAILED";
                    int eventId = BLMEventConstants.BLM_POLICY_TRASH_FAILED;
                    oneLineMethodName = "POLICY_TRASH_FAILED";
                    DCEventLogUtil.getInstance().addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
                    throw new DCAPIException(Response.Status.FORBIDDEN, 403L, "You don't have access to the selected policy", new String[]{});
                }
                // Receives the trimmed names and the login name along with the filtered IDs; the
                // success record is left to this call.
                bitLockerBeanUtil.trashPolicy(policyIds, remarksArgs, loginUser);
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming trashPolicyDetails response", sme);
            oneLineMethodName = "POLICY_TRASH_FAILED";
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming trashPolicyDetails response", ex);
            oneLineMethodName = "POLICY_TRASH_FAILED";
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return policyIds;
    }

    /**
     * Publishes one policy and pushes it to the groups already mapped to it. publishPolicy returns
     * false when the caller may not publish, which gives 403. On success the steps run in a fixed
     * order: regenerate the policy JSON, bump versions and regenerate XML for every collection
     * using the policy, rebuild collection metadata with a domain-to-resource map, then refresh
     * the customer meta JSON. The event is written in finally, so it is recorded once per call
     * with whichever values were set last.
     */
    @PUT
    @Path("/policy/publish/{policyID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    @ValidSMPPolicy(checkCustomerRel = true, policyType = "BitLocker")
    public CreatedWrapperBean publishPolicyDetails(@PathParam("policyID") Long policyID) throws DCAPIException {
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        String sourceMethod = "publishPolicyDetails";
        int eventId = BLMEventConstants.BLM_POLICY_PUBLISH_SUCCESS;
        String loginUser = "";
        Object remarksArgs = null;
        String i18n = "blm.event.POLICY_PUBLISH_SUCCESS";
        // Stays -1 when no collection is found or every lookup of the resource type throws;
        // generateMetaData then receives -1.
        int targetResourceType = -1;
        Long customerID = null;
        String oneLineMethodName = "POLICY_PUBLISH_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        try {

            logger.log(Level.INFO, "{0} : {1} :: Invoked API with policyID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();

            customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            ArrayList<Long> policyIDs = new ArrayList<Long>();
            policyIDs.add(policyID);
            remarksArgs = smpPolicyDataProvider.getPolicyNames(policyIDs);
            oneLineLoggerObj.put("POLICY_ID", policyID);
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
            // The provider performs the permission decision and the status change together; this
            // method only reacts to the boolean it returns.
            boolean result = smpPolicyDataProvider.publishPolicy(policyID, userID, customerID);
            if (!result) {
                logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} You don't have access to the selected policy", new Object[]{sourceClass, sourceMethod, policyID});
                eventId = BLMEventConstants.BLM_POLICY_PUBLISH_FAILED;
                oneLineMethodName = "POLICY_PUBLISH_FAILED";
                i18n = "blm.event.POLICY_PUBLISH_FAILED";
                throw new DCAPIException(Response.Status.FORBIDDEN, 403L, "You don't have access to the selected policy", new String[]{});
            } else {
                logger.log(Level.FINEST, "{0} : {1} :: PolicyID: {2} status converted to published", new Object[]{sourceClass, sourceMethod, policyID});
                bitLockerBeanUtil.generateBitLockerPolicyJSON(policyID, customerID);
                // The collection IDs are the key set of the map that
                // getCollectionAssociatedToPolicy returns for this single policy.
                ArrayList<Long> collectionList = new ArrayList<Long>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
                // Versions and XML are regenerated before the metadata step so the metadata
                // describes the updated collections.
                configHandlerCore.updateVersionsAndGenerateXml(collectionList);
                HashMap<String, Object> metaHashMap = null;
                HashMap<String, List<Long>> domainResourceMap = new HashMap<String, List<Long>>();
                SMPResourceUtil smpResourceUtil = new SMPResourceUtil();
                // For each collection, its group IDs are merged into the one domainResourceMap,
                // which is handed to the provider and replaced by what it returns, so entries
                // build up across collections. targetResourceType is overwritten on every pass, so
                // the last collection whose lookup succeeds decides it; a failed lookup is logged
                // and keeps the previous value. Metadata is read until a collection returns a
                // non-null map, and later collections are not asked.
                for (Long collnID : collectionList) {
                    List<Long> resourceIds = smpPolicyDataProvider.getGroupIDAssociatedToCollection(collnID);
                    domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(customerID, resourceIds, domainResourceMap);
                    try {
                        targetResourceType = smpResourceUtil.getTargetResourceType(resourceIds);
                    } catch (DCAPIException e) {
                        logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception occurred while processing Resources Does Not belong to a Type", e);
                    }
                    if (metaHashMap == null) {
                        metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collnID);
                    }

                }
                // No metadata is generated when the policy has no collections or none of them
                // returned metadata; the policy JSON written above stays in place either way.
                if (collectionList.size() > 0 && metaHashMap != null) {
                    oneLineLoggerObj.put("COLLECTION_IDS", collectionList);
                    SMPPolicyUtil smpPolicyUtil;
                    smpPolicyUtil = new SMPPolicyUtil();
                    smpPolicyUtil.generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType, "BitLocker");
                    logger.log(Level.FINEST, "{0} : {1} :: Updated collection version and recreated files corresponding to Bitlocker policy", new Object[]{sourceClass, sourceMethod});
                }
                logger.log(Level.WARNING, "{0} : {1} :: Edited Collection related to PolicyID: {2} ", new Object[]{sourceClass, sourceMethod, policyID});
            }
            // Reached only on success, because the failure branch throws; the customer-wide meta
            // JSON is refreshed after the collection files.
            bitLockerBeanUtil.generateBitLockerPolicyMetaJSON(customerID);
            createdWrapperBean.setiD(policyID);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming  response", sme);
            eventId = BLMEventConstants.BLM_POLICY_PUBLISH_FAILED;
            oneLineMethodName = "POLICY_PUBLISH_FAILED";
            i18n = "blm.event.POLICY_PUBLISH_FAILED";
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            eventId = BLMEventConstants.BLM_POLICY_PUBLISH_FAILED;
            oneLineMethodName = "POLICY_PUBLISH_FAILED";
            i18n = "blm.event.POLICY_PUBLISH_FAILED";
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            // The event is written here, unlike most endpoints in this class, which write it in
            // the try and in each catch; keeping it only here avoids writing it twice.
            DCEventLogUtil.getInstance().addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }

        return createdWrapperBean;
    }

    /**
     * Deletes policies and needs DataEncryption_Admin. The checks run in order: a non-empty list,
     * filtering by customer (an empty result is out of scope), then isPolicyAvailable with the
     * same true flag that restore uses, applied to the submitted IDs. deletePolicy acts on the
     * filtered list, and that list is returned.
     */
    @PUT
    @Path("/policy/delete")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public List deletePolicyDetails(BLMPolicyList blmPolicyList) throws DCAPIException {
        List<Long> policyIDs = new ArrayList<Long>();
        String i18n = "blm.event.POLICY_DELETE_SUCCESS";
        int eventId = BLMEventConstants.BLM_POLICY_DELETE_SUCCESS;
        String loginUser = "";
        Object remarksArgs = null;
        Long customerID = null;
        String oneLineMethodName = "POLICY_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        String sourceMethod = "deletePolicyDetails";
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with policyID: {2} ", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});

            if (blmPolicyList.getIds() == null || blmPolicyList.getIds().isEmpty()) {
                logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} Not a valid digit", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyID should be a digit", new String[]{});
            } else {
                // The customer ID is read before validation here, so failure events from this
                // point on carry it.
                customerID = CustomerInfoUtil.getInstance().getCustomerId();
                policyIDs = smpPolicyDataProvider.validatePoliciesPerCustomer(blmPolicyList.getIds());
                if (policyIDs.isEmpty()) {
                    logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2}not in scope", new Object[]{sourceClass, sourceMethod, blmPolicyList});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected policies are not in your scope", new String[]{});
                }
                if (!smpPolicyDataProvider.isPolicyAvailable(blmPolicyList.getIds(), "BitLocker", true, null)) {
                    logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} not available", new Object[]{sourceClass, sourceMethod, blmPolicyList.getIds()});
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available", new String[]{});
                } else {
                    loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    remarksArgs = BitLockerBeanUtil.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policyIDs));
                    oneLineLoggerObj.put("POLICY_ID", blmPolicyList.getIds());
                    oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
                    // The success event is added only after deletePolicy returns; a failure during
                    // the delete records POLICY_DELETE_FAILED instead.
                    bitLockerBeanUtil.deletePolicy(policyIDs);
                    dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
                }
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming  response", sme);
            i18n = "blm.event.POLICY_DELETE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_DELETE_FAILED;
            oneLineMethodName = "POLICY_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            i18n = "blm.event.POLICY_DELETE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_DELETE_FAILED;
            oneLineMethodName = "POLICY_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }

        return policyIDs;
    }

    @PUT
    @Path("/policy/decline/{policyID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    @ValidSMPPolicy(checkCustomerRel = true, policyType = "BitLocker", policyStatus = 1)
    public CreatedWrapperBean declinePolicyDetails(@PathParam("policyID") Long policyID) throws DCAPIException {
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        String sourceMethod = "declinePolicyDetails";
        String i18n = "blm.event.POLICY_DECLINE_SUCCESS";
        int eventId = BLMEventConstants.BLM_POLICY_DECLINED_SUCCESS;
        String loginUser = "";
        Object remarksArgs = null;
        Long customerID = null;
        String oneLineMethodName = "POLICY_DECLINED_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "{0} : {1} :: API Invoked with policyID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // The published check runs before the name lookup, so a refused decline logs an event
            // with null remarks.
            if (smpPolicyDataProvider.isPolicyPublished(policyID, "BitLocker")) {
                logger.log(Level.INFO, "{0} : {1} :: PolicyID : {2} Published policy cannot be declined", new Object[]{sourceClass, sourceMethod, policyID});
                throw new DCAPIException(DCAPIErrorCodes.INVALID_DATA, " Published policy cannot be declined", new String[]{});
            }
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = smpPolicyDataProvider.getPolicyName(policyID);
            oneLineLoggerObj.put("POLICY_ID", policyID);
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Boolean result = smpPolicyDataProvider.declinePolicy(policyID, userID, customerID);
            if(result) {
                createdWrapperBean.setiD(policyID);
                dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming  response", sme);
            i18n = "blm.event.POLICY_DECLINE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_DECLINED_FAILED;
            oneLineMethodName = "POLICY_DECLINED_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            i18n = "blm.event.POLICY_DECLINE_FAILED";
            eventId = BLMEventConstants.BLM_POLICY_DECLINED_FAILED;
            oneLineMethodName = "POLICY_DECLINED_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return createdWrapperBean;
    }


    /**
     * Loads one policy for the current customer. The provider's properties are copied into a new
     * bean, and a resulting policy ID below 1 is treated as not found and reported as NO_CONTENT.
     * If the bean's ID were left null, unboxing in that comparison would throw and the caller
     * would get INTERNAL_ERROR instead.
     */
    @GET
    @Path("/blmpolicies/{policyID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Read")
    @ValidSMPPolicy(checkCustomerRel = true, policyType = "BitLocker")
    public BitLockerPolicyBean getPolicyDetails(@PathParam("policyID") Long policyID) throws DCAPIException {
        BitLockerPolicyBean bitLockerPolicyBean = null;
        String sourceMethod = "getPolicyDetails";
        Long customerID = 0L;
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with policyID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
            IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
            bitLockerPolicyBean = new BitLockerPolicyBean();
            customerID = CustomerInfoUtil.getInstance().getCustomerId();
            bitLockerPolicyBean.insertProperties(bitLockerDataProvider.getBitlockerPolicy(policyID, customerID));
            if (bitLockerPolicyBean.getPolicyID() < 1) {
                logger.log(Level.WARNING, "{0} : {1} :: No data available for the provided policy ID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
                throw new DCAPIException(DCAPIErrorCodes.NO_CONTENT, "No data available for the provided policy ID", new String[]{});
            }
            return bitLockerPolicyBean;
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response for getPolicyDetails", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response for getPolicyDetails", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
    }

    /**
     * Maps a published policy to a custom group for the first time. The try block only checks that
     * the caller can reach the group, through isCGAccessible with the login ID, and turns action
     * type 2 into the immediate-deploy flag; any error there becomes an API error. A group that
     * already has a BitLocker collection is refused, so changes must go through the PUT endpoint.
     * The shared helper is then called with modify false.
     */
    @POST
    @Path("/policy/collections")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public CollectionCreatedWrapperBean addBitLockerPolicyToCollection(BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean, @Context ContainerRequestContext requestContext, @Context HttpServletRequest httpServletRequest) throws DCAPIException {
        ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
        String sourceMethod = "addBitLockerPolicyToCollection";
        boolean modify = false;
        Long techId = null;
        Long loginId = null;
        Boolean isImmediate = Boolean.FALSE;
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with policyID: {2}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getPolicyID()});
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = user.isUserInRole("Common_Write") || user.isUserInRole("CA_Write");
            // Action type 2 is the only value that sets isImmediate; every other value leaves it
            // false.
            if (blmPolicyCollectionWrapperBean.getActionType() == 2) {
                isImmediate = Boolean.TRUE;
            }
            new SMPResourceService().isCGAccessible(loginId, blmPolicyCollectionWrapperBean.getResourceID(), "BitLocker", false);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        // Runs outside the try, so an exception from this lookup reaches the caller unwrapped
        // rather than as INTERNAL_ERROR.
        Long collectionID = smpPolicyDataProvider.getCollectionIDAssociatedToGroup(blmPolicyCollectionWrapperBean.getResourceID(), "BitLocker");
        // Both a null and a non-positive collection ID count as not mapped, so creation goes ahead
        // in either case.
        if (collectionID != null && collectionID > 0) {
            logger.log(Level.INFO, "{0} : {1} :: Group: {2} already mapped with collection: {3}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getName(), collectionID});
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "GroupID already mapped with policies.Please edit existing instead on creating.", new String[]{});
        } else {
            return addUpdateBitLockerPolicyToCollection(blmPolicyCollectionWrapperBean, modify, requestContext, isImmediate);
        }
    }

    @PUT
    @Path("/policy/collections/{groupID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    @ValidScopeCGUser(checkCustomerRel = true, paramKey = "groupID", moduleName = "BitLocker")
    public CollectionCreatedWrapperBean updateBitLockerPolicyToCollection(@PathParam("groupID") Long groupID, BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean, @Context ContainerRequestContext requestContext) throws DCAPIException {
        boolean modify = true;
        String sourceMethod = "updateBitLockerPolicyToCollection";
        Boolean isImmediate = Boolean.FALSE;
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with policyID: {2}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getPolicyID()});
            // equals is called on the path value, so a missing body resourceID compares as unequal
            // and is reported as an invalid group rather than throwing.
            if (!(groupID.equals(blmPolicyCollectionWrapperBean.getResourceID()))) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid groupId: {2}", new Object[]{sourceClass, sourceMethod, groupID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "GroupID is not valid", new String[]{});
            }
            if (blmPolicyCollectionWrapperBean.getActionType() == 2) {
                isImmediate = Boolean.TRUE;
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        // Repeats the range check on the body value after the equality test, so an ID of 0 or
        // below is refused even when it matches the path.
        Long groupId = blmPolicyCollectionWrapperBean.getResourceID();
        if (groupId == null || groupId < 1) {
            logger.log(Level.WARNING, "{0} : {1} :: Invalid groupId: {2}", new Object[]{sourceClass, sourceMethod, groupId});
            throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "GroupID is not valid", new String[]{});
        } else {
            return addUpdateBitLockerPolicyToCollection(blmPolicyCollectionWrapperBean, modify, requestContext, isImmediate);
        }
    }

    @PUT
    @Path("/policy/collection/trash")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public CreatedWrapperBean deleteBitLockerToCollectionMapping(BLMGroupPolicyBean blmGroupPolicyBean, @Context ContainerRequestContext requestContext, @Context HttpServletRequest httpServletRequest) throws DCAPIException {
        CreatedWrapperBean createdWrapperBean = null;
        String i18n = "blm.event.POLICY_DEPLOYMENT_DELETE_SUCCESS";
        int eventId = BLMEventConstants.POLICY_DEPLOYMENT_DELETE_SUCCESS;
        String loginUser = "";
        Object remarksArgs = null;
        String sourceMethod = "deleteBitLockerToCollectionMapping";
        // Initialised to 0 so the catch blocks have a value to log even if the failure happens
        // before the real IDs are read.
        Long techId = 0L;
        Long customerId = 0L;
        String oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            Long groupID = blmGroupPolicyBean.getGroupID();
            Long policyID = blmGroupPolicyBean.getPolicyID();
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = user.isUserInRole("Common_Write") || user.isUserInRole("CA_Write");
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with groupID: {2}", new Object[]{sourceClass, sourceMethod, groupID});
            if (groupID == null || groupID < 1) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid groupId: {2}", new Object[]{sourceClass, sourceMethod, groupID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "GroupID is not valid", new String[]{});
            }
            if (policyID == null || policyID < 1) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid policyID: {2}", new Object[]{sourceClass, sourceMethod, policyID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyID is not valid", new String[]{});
            }
            oneLineLoggerObj.put("POLICY_ID", policyID);
            oneLineLoggerObj.put("CUSTOM_GROUP_ID", groupID);
            customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // equals is called on the group's customer ID as returned by the provider; a null
            // there would throw and surface as INTERNAL_ERROR rather than as an out-of-scope
            // error.
            if (!ResourceDataProvider.getCustomerIdForResource(groupID).equals(customerId)) {
                logger.log(Level.WARNING, "{0} : {1} :: Provided CG : {2} is out of scope", new Object[]{sourceClass, sourceMethod, groupID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected CG is not in your scope", new String[]{});
            }
            // Here the comparison starts from the caller's customer ID, so a null policy customer
            // simply fails the check and gives RESOURCE_NOT_IN_SCOPE.
            if (!customerId.equals(smpPolicyDataProvider.getPolicyCustomerId(policyID))) {
                logger.log(Level.WARNING, "{0} : {1} :: Customer : {2} don't have access to the selected policy", new Object[]{sourceClass, sourceMethod, customerId});
                throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected policy", new String[]{});
            }
            String policyName = smpPolicyDataProvider.getPolicyName(policyID);
            // Fully qualified because the imported ResourceDataProvider is a different class with
            // the same simple name.
            String cgName = com.me.devicemanagement.framework.server.resource.ResourceDataProvider.getResourceName(groupID);
            oneLineLoggerObj.put("POLICY_NAME", policyName);
            oneLineLoggerObj.put("CUSTOM_GROUP_NAME", cgName);
            remarksArgs = policyName + "@@@" + cgName;
            techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            SMPResourceService smpResourceService = new SMPResourceService();
            smpResourceService.isCGAccessible(techId, groupID, "BitLocker", false);
            createdWrapperBean = new SMPPolicyUtil().deletePolicyCollectionMapping(groupID + "", "BitLocker");
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerId);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            i18n = "blm.event.POLICY_DEPLOYMENT_DELETE_FAILED";
            eventId = BLMEventConstants.POLICY_DEPLOYMENT_DELETE_FAILED;
            oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerId);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            i18n = "blm.event.POLICY_DEPLOYMENT_DELETE_FAILED";
            eventId = BLMEventConstants.POLICY_DEPLOYMENT_DELETE_FAILED;
            oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerId);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return createdWrapperBean;
    }

    @GET
    @Path("/policy/collections/{groupID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Read")
    @ValidCGUser(checkCustomerRel = true, paramKey = "groupID", moduleName = "BITLOCKER")
    public BLMPolicyCollectionWrapperBean getGroupPolicyDeployDetails(@PathParam("groupID") Long groupID) throws DCAPIException {
        BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean = null;
        String sourceMethod = "getGroupDeployDetails";
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with groupID: {2}", new Object[]{sourceClass, sourceMethod, groupID});
            ISMPPolicyDataProvider policyDataProvider = new SMPPolicyDataProvider();
            Long collectionID = policyDataProvider.getCollectionIDAssociatedToGroup(groupID, "BitLocker");
            if (collectionID == null || collectionID < 1) {
                logger.log(Level.WARNING, "{0} : {1} :: Group: {2} not mapped with collection", new Object[]{sourceClass, sourceMethod, groupID});
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID has no polices mapped.", new String[]{});
            }
            blmPolicyCollectionWrapperBean = bitLockerBeanUtil.constructGroupPolicyBean(groupID, "BitLocker");
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }

        return blmPolicyCollectionWrapperBean;
    }

    /**
     * Lists the customer's BitLocker policies one page at a time. A missing or empty startIndex
     * becomes 0 and limit becomes 5; a non-numeric value makes Integer.parseInt throw. Only
     * Exception is caught, so that error and any DCAPIException from the provider all reach the
     * caller as INTERNAL_ERROR. Each Properties row becomes a PolicyStatusBean, kept in provider
     * order.
     */
    @GET
    @Path("/policy/allpolicies")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public PolicyDeployGetWrapperBean getAllBitLockerPolicies(@QueryParam("searchStr") String searchString, @QueryParam("startIndex") String start, @QueryParam("limit") String count) throws DCAPIException {
        PolicyDeployGetWrapperBean policyDeployGetWrapperBean = new PolicyDeployGetWrapperBean();
        String sourceMethod = "getAllBitLockerPolicies";
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            if (start == null || start.equals("")) {
                start = "0";
            }
            if (count == null || count.equals("")) {
                count = "5";
            }
            List<Properties> properties = new SMPPolicyDataProvider().getAllPolicies(null, "BitLocker", customerID, searchString, Integer.parseInt(start), Integer.parseInt(count));
            List<PolicyStatusBean> policyStatusBeans = new ArrayList<PolicyStatusBean>();
            for (Properties prop : properties) {
                PolicyStatusBean policyStatusBean = new PolicyStatusBean();
                policyStatusBean.setProperties(prop);
                policyStatusBeans.add(policyStatusBean);
            }
            policyDeployGetWrapperBean.setPolicyStatusBeans(policyStatusBeans);
            logger.log(Level.FINEST, "{0} : {1} :: Policy data retrived. Total: {2}", new Object[]{sourceClass, sourceMethod, String.valueOf(policyDeployGetWrapperBean.getPolicyStatusBeans().size())});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        return policyDeployGetWrapperBean;
    }

    /**
     * Lists the custom groups visible to the caller's login, with the same paging defaults (0 and
     * 5) and the same folding of every failure into INTERNAL_ERROR as the policy list.
     */
    @GET
    @Path("/customgroups")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Admin")
    public CGNameWrapperBean getCustomGroups(@QueryParam("searchStr") String searchString, @QueryParam("startIndex") String start, @QueryParam("limit") String count) throws DCAPIException {
        String sourceMethod = "getCustomGroups";
        CGNameWrapperBean cgDetailsBean = new CGNameWrapperBean();
        try {
            logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if (start == null || start.equals("")) {
                start = "0";
            }
            if (count == null || count.equals("")) {
                count = "5";
            }
            cgDetailsBean.setCgroGroupBeanList(bitLockerBeanUtil.getCustomGroupForUser(searchString, techId, Integer.parseInt(start), Integer.parseInt(count)));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        return cgDetailsBean;
    }

    @GET
    @Path("/blmdrivereports/{groupID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Read")
    @ValidSMPResourceUser(checkCustomerRel = true, paramKey = "groupID")
    public BitLockerSummaryWrapperBean getBitLockerSummaryDetails(@PathParam("groupID") Long groupID) throws DCAPIException {
        BitLockerSummaryWrapperBean bitLockerSummaryBean = null;
        String sourceMethod = "getBitLockerSummaryDetails";
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with resourceId: {2}", new Object[]{sourceClass, sourceMethod, groupID});
            bitLockerSummaryBean = bitLockerBeanUtil.construceBitLockerSummary(groupID);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }

        return bitLockerSummaryBean;
    }

    /**
     * Looks up key-protector IDs that match a partial kptID. The search runs only when the trimmed
     * text is longer than four characters: "ab12" (4) leaves the list null, while "ab123" (5)
     * searches. The response also carries proceed, taken from the blm_ondemand_change_recovery_key
     * parameter (true when absent), and secAuth, true when the session attribute "saml" equals
     * "true" ignoring case.
     */
    @GET
    @Path("/keyprotectorids")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryptionRecoveryKey_Admin")
    public HashMap<String,Object> getBitlockerRecoveryKey(@QueryParam("kptID") String kptId, @QueryParam("includeAudit") Boolean includeAudit, @Context HttpServletRequest request) throws DCAPIException {
        HashMap<String,Object> response = new HashMap<>();
        List keyProtectorIds = null;
        String sourceMethod = "getBitlockerRecoveryKey";
        String oneLineMethodName = "RECOVERY_KEY_EXPORT";
        includeAudit = true;
        JSONObject oneLineLoggerObj = new JSONObject();
        oneLineLoggerObj.put("INCLUDE_RECOVERY_KEY_AUDIT", includeAudit);
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with KptId {2}", new Object[]{sourceClass, sourceMethod, kptId});
            if (kptId != null && kptId.trim().length() > 4) {
                keyProtectorIds = new BitLockerDataProvider().getKeyProtectorIds(kptId, includeAudit);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            // Written in finally, so every call leaves a RECOVERY_KEY_EXPORT entry, even when no
            // search ran or the search failed.
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        response.put("keyprotectorids",keyProtectorIds);
        // Boolean.parseBoolean returns false for anything other than "true" in any case, so a
        // stored value such as "yes" turns proceed off.
        response.put("proceed", Boolean.parseBoolean((SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key") == null) ? "true" : SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key")));
        // getSession() without arguments creates a session when none exists, so the saml attribute
        // is then simply absent and secAuth is false.
        String secAuth = (String) request.getSession().getAttribute("saml");
        response.put("secAuth", secAuth!=null && secAuth.equalsIgnoreCase("true") ? true : false);

        return response;
    }

    /**
     * Searches recovery-key records with any mix of six filters. Each empty filter adds one to
     * count, and all six empty (count 6) is refused. A request must also include a positive
     * resourceID, a resourceName or a key, so bldID, driveName or kptID alone is refused. For
     * example, only driveName "C:" gives count 5, passes the first check and fails the second. A
     * missing startIndex or limit defaults to 0 or 30.
     */
    @GET
    @Path("/keyprotectorlist")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryptionRecoveryKey_Admin")
    public HashMap<String,Object> getBitlockerRecoveryKeyDetails(@QueryParam("resourceID") String resourceID, @QueryParam("resourceName") String resourceName, @QueryParam("bldID") String bldID, @QueryParam("driveName") String driveName, @QueryParam("kptID") String kptID, @QueryParam("key") String key, @QueryParam("startIndex") String start, @QueryParam("limit") String limit, @QueryParam("includeAudit") Boolean includeAudit, @Context HttpServletRequest request) throws DCAPIException {
        HashMap<String,Object> response = new HashMap<>();
        Long resourceId = 0L;
        Long bldId = 0L;
        Long kptId = 0L;
        boolean validReq = false;
        int count = 0;
        List<BLMRecKeyResourceBean> blmRecKeyResourceBeanList = new ArrayList<BLMRecKeyResourceBean>();
        String sourceMethod = "getBitlockerRecoveryKeyDetails";
        includeAudit = true;
        String oneLineMethodName = "RECOVERY_KEY_EXPORT";
        JSONObject oneLineLoggerObj = new JSONObject();
        oneLineLoggerObj.put("INCLUDE_RECOVERY_KEY_AUDIT", includeAudit);
        try {
            // Nulls become empty strings and every value is trimmed, so the emptiness tests below
            // treat whitespace-only input as absent.
            resourceID = resourceID == null ? "" : resourceID.trim();
            resourceName = resourceName == null ? "" : resourceName.trim();
            bldID = bldID == null ? "" : bldID.trim();
            driveName = driveName == null ? "" : driveName.trim();
            kptID = kptID == null ? "" : kptID.trim();
            key = key == null ? "" : key.trim();
            start = start == null ? "0" : start.trim();
            limit = limit == null ? "30" : limit.trim();

            if (!resourceID.isEmpty()) {
                // Long.parseLong throws NumberFormatException on non-digits, which the generic
                // catch turns into INTERNAL_ERROR.
                resourceId = Long.parseLong(resourceID);
            } else {
                count += 1;
            }
            count += resourceName.isEmpty() ? (1) : (0);
            if (!bldID.isEmpty()) {
                bldId = Long.parseLong(bldID);
            } else {
                count += 1;
            }
            count += driveName.isEmpty() ? (1) : (0);
            if (!kptID.isEmpty()) {
                kptId = Long.parseLong(kptID);
            } else {
                count += 1;
            }
            count += key.isEmpty() ? (1) : (0);
            // count reaches 6 only when every one of the six filters was empty or whitespace.
            if (count == 6) {
                logger.log(Level.WARNING, "{0} : {1} :: data is empty", new Object[]{sourceClass, sourceMethod});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Input data is not empty", new String[]{});
            }
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with KptId {2}", new Object[]{sourceClass, sourceMethod, key});
            // A resourceID of 0 or below counts as supplied for the empty check but does not make
            // the request valid here.
            if (resourceId > 0 || !resourceName.isEmpty() || !key.isEmpty()) {
                validReq = true;
            }
            if (!validReq) {
                logger.log(Level.INFO, "{0} : {1} :: data is empty", new Object[]{sourceClass, sourceMethod});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Input data is not valid", new String[]{});
            } else {
                // Numeric filters that were not supplied are passed as 0 and text filters as empty
                // strings; start and limit are parsed only at this point.
                blmRecKeyResourceBeanList = new BitLockerDataProvider().getKeyProtectorIds(resourceId, resourceName, bldId, driveName, kptId, key, Integer.parseInt(start), Integer.parseInt(limit), includeAudit);
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        response.put("resourceList",blmRecKeyResourceBeanList);
        response.put("proceed", Boolean.parseBoolean((SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key") == null) ? "true" : SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key")));
        String secAuth = (String) request.getSession().getAttribute("saml");
        response.put("secAuth", secAuth!=null && secAuth.equalsIgnoreCase("true") ? true : false);
        return response;
    }

    /**
     * Returns a drive recovery key after checking the caller's identity again. The check passes
     * when the session attribute saml is "true". Otherwise, outside SAS mode, the login name and
     * the decoded submitted password are sent to the auth handler. In SAS mode without the SAML
     * flag the credential step is skipped and the request continues. When a record ID is present,
     * the resource status and scope are checked, the key is retrieved and the view is tracked.
     * Every path writes an event: the view event on success and the unauthorised event in each
     * catch.
     */
    @POST
    @Path("/recoverypasswords")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed("DataEncryptionRecoveryKey_Admin")
    public HashMap<String, BLMRecoveryKeyBean> getRecoveryKey(BLMRecoveryPasswordBean passwordBean, @Context HttpServletRequest request) throws DCAPIException {
        String password = null;
        Long recoveryKeyId = 0L;
        Long resourceId = 0L;
        int resourceStatus = 0;
        BLMRecoveryKeyBean blmRecoveryKeyBean = null;
        String i18n = "blm.event.DRIVE_RECOVERY_KEY_VIEW";
        int eventId = BLMEventConstants.RECOVERY_KEY_EXPORT;
        HashMap<String, BLMRecoveryKeyBean> response = new HashMap<>();
        Object remarksArgs = null;
        String sourceMethod = "getRecoveryKey";
        org.json.JSONObject authDetails = new org.json.JSONObject();
        int authMod = 0;
        String loginName = "";
        String oneLineMethodName = "RECOVERY_KEY_EXPORT";
        // Read before the try so that every catch block can attach the customer to its event.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        JSONObject oneLineLoggerObj = new JSONObject();
        boolean isValid = false;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
            if (passwordBean == null) {
                logger.log(Level.WARNING, "{0} : {1} :: recovery password bean is null. ", new Object[]{sourceClass, sourceMethod});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Input shouldNot be a null", new String[]{});
            }
            // Remarks take the form computer@@@host; the computer defaults to "Unknown", and in
            // demo mode the host is replaced by the masked literal.
            Object computerName = passwordBean.getComputer() != null ? passwordBean.getComputer() : "Unknown";
            String remoteHost = ApiFactoryProvider.getDemoUtilAPI().isDemoMode() ? "xxx.xxx.xxx.xxx" : request.getRemoteHost();
            remarksArgs = computerName + "@@@" + remoteHost;
            // Missing numeric and flag fields default to 0 or false so the one-line log and the
            // checks below never unbox a null.
            resourceId = passwordBean.getResourceId() != null ? passwordBean.getResourceId() : 0;
            boolean isAudit = passwordBean.getAuditEnabled() != null ? passwordBean.getAuditEnabled() : false;
            recoveryKeyId = passwordBean.getId() != null ? passwordBean.getId() : 0;
            loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            String domainName = ApiFactoryProvider.getAuthUtilAccessAPI().getDomainName();
            resourceStatus = passwordBean.getResourceStatus() != null ? passwordBean.getResourceStatus() : 0;
            // The submitted password is decoded with SyMUtil.decodeAsUTF16LE before login; when
            // none is sent it stays null and is passed to the auth handler as null.
            if (passwordBean.getPassword() != null && passwordBean.getPassword() != "") {
                password = SyMUtil.decodeAsUTF16LE(passwordBean.getPassword());
            }
            oneLineLoggerObj.put("RESOURCE_ID", resourceId);
            oneLineLoggerObj.put("RECOVERY_KEY_ID", recoveryKeyId);
            oneLineLoggerObj.put("RECOVERY_KEY_AUDIT", isAudit);
            oneLineLoggerObj.put("RESOURCE_STATUS", resourceStatus);
            String secAuth = (String) request.getSession().getAttribute("saml");

            if (secAuth != null && secAuth.equalsIgnoreCase("true")) {
                isValid = true;
                logger.log(Level.INFO, "{0} : {1} :: User authenticated via SAML Authentication ", new Object[]{sourceClass, sourceMethod});
                oneLineLoggerObj.put("AUTH_MODE", "SAML");
            }
            // authMod is 1 when the domain name is null or "-", and the domain is then sent as
            // null; any other domain gives authMod 2. The servlet request is handed to the handler
            // along with the credentials.
            if (!isValid && !CustomerInfoUtil.isSAS()) {
                if (domainName == null || domainName.equalsIgnoreCase("-")) {
                    authMod = 1;
                    domainName = null;
                } else {
                    authMod = 2;
                }

                authDetails.put("UserName", loginName);
                authDetails.put("Password", password);
                authDetails.put("AuthMode", authMod);
                authDetails.put("HTTPRequest", request);
                authDetails.put("DomainName", domainName);
                isValid = ApiFactoryProvider.getAuthHandlerAPI().login(authDetails);
            }
            oneLineLoggerObj.put("AUTH_MODE", authMod);
            // This test repeats the SAS condition, so in SAS mode a caller without the SAML flag
            // is never refused here.
            if (!isValid && !CustomerInfoUtil.isSAS()) {
                logger.log(Level.SEVERE, "{0} : {1} :: Invalid credentials", new Object[]{sourceClass, sourceMethod});
                eventId = BLMEventConstants.RECOVERY_KEY_EXPORT_BLOCK;
                i18n = "blm.event.DRIVE_RECOVERY_KEY_UNAUTH";
                oneLineMethodName = "RECOVERY_KEY_EXPORT_BLOCK";
                throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "Invalid credentials", new String[]{});
            }

            // Without a record ID nothing is retrieved; the view event is still written and the
            // response maps recoverypassword to null.
            if (passwordBean.getId() != null) {
                logger.log(Level.WARNING, "{0} : {1} :: recKeyId = {2} isAudit {3}", new Object[]{sourceClass, sourceMethod, recoveryKeyId, isAudit});
                Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Only three resource statuses are accepted. A removed computer requires the
                // All_Managed_Computer role. A managed or unmanaged computer must pass
                // isAuthorizedBLMResource for the login. Any other status is refused as out of
                // range.
                if (resourceStatus == BLMConstants.REMOVED_COMPUTER || (resourceStatus != BLMConstants.MANAGED_COMPUTER && resourceStatus != BLMConstants.UNMANAGED_COMPUTER)) {
                    if (resourceStatus == BLMConstants.REMOVED_COMPUTER) {
                        Boolean allComputerUser = SoMUserHandler.isUserInRole(techId, "All_Managed_Computer");
                        if (!allComputerUser) {
                            throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to all computers", new String[]{});
                        }
                    } else {
                        throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "Resource status is not in range of validation", new String[]{});
                    }
                } else if (!bitLockerBeanUtil.isAuthorizedBLMResource(techId, resourceId)) {
                    logger.log(Level.WARNING, "{0} : {1} :: User:{2} don't have access to the selected computer", new Object[]{sourceClass, sourceMethod, techId});
                    throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer", new String[]{});
                }

                blmRecoveryKeyBean = bitLockerBeanUtil.retrieveRecKey(resourceId, recoveryKeyId, isAudit, resourceStatus);
                String customerID = "";
                // For tracking, MSP setups report "-1" instead of the customer ID; otherwise the
                // customer ID is sent as a string.
                if (CustomerInfoUtil.getInstance().isMSP()) {
                    customerID = "-1";
                } else {
                    customerID = customerId + "";
                }

                bitLockerBeanUtil.meTrackRecoveryKeyViewed(customerID, false);
            }
            dcEventLogUtil.addEvent(eventId, loginName, null, i18n, remarksArgs, true, customerId);
        } catch (LoginException ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            eventId = BLMEventConstants.RECOVERY_KEY_EXPORT_BLOCK;
            i18n = "blm.event.DRIVE_RECOVERY_KEY_UNAUTH";
            oneLineMethodName = "RECOVERY_KEY_EXPORT_BLOCK";
            dcEventLogUtil.addEvent(eventId, loginName, null, i18n, remarksArgs, true, customerId);
            throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "dc.admin.servicenow.authfailed", new String[]{});
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            eventId = BLMEventConstants.RECOVERY_KEY_EXPORT_BLOCK;
            i18n = "blm.event.DRIVE_RECOVERY_KEY_UNAUTH";
            oneLineMethodName = "RECOVERY_KEY_EXPORT_BLOCK";
            dcEventLogUtil.addEvent(eventId, loginName, null, i18n, remarksArgs, true, customerId);
            throw sme;
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", e);
            eventId = BLMEventConstants.RECOVERY_KEY_EXPORT_BLOCK;
            i18n = "blm.event.DRIVE_RECOVERY_KEY_UNAUTH";
            oneLineMethodName = "RECOVERY_KEY_EXPORT_BLOCK";
            dcEventLogUtil.addEvent(eventId, loginName, null, i18n, remarksArgs, true, customerId);
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_AUTHENTICATION_FAILED, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }

        response.put("recoverypassword", blmRecoveryKeyBean);
        return response;
    }

    @GET
    @Path("/policy/collections/deploymentCount")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryption_Read")
    @ValidCGUser(checkCustomerRel = true, paramType = "query", paramKey = "groupID", cgCategory = "cgCategory", moduleName = "BITLOCKER")
    public HashMap getDeploymentCount(@QueryParam("groupID") Long groupID, @QueryParam("cgCategory") Integer cgCategory) throws DCAPIException {
        String sourceMethod = "getDeploymentCount";
        try {
            logger.log(Level.INFO, "{0} : {1} :: Invoked API with groupID: {2}", new Object[]{sourceClass, sourceMethod, groupID});
            if (groupID == null) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid groupId: {2}", new Object[]{sourceClass, sourceMethod, groupID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "groupID should be a digit", new String[]{});
            }

            if (cgCategory == null || cgCategory < 0) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid cgCategory: {2}", new Object[]{sourceClass, sourceMethod, cgCategory});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "groupID should be a digit", new String[]{});
            }

            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            return bitLockerBeanUtil.getDeploymentCount(groupID, cgCategory, techId);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }

    }

    /**
     * Records a recovery-key change for one drive. Nothing happens unless
     * blm_ondemand_change_recovery_key allows it (allowed when absent) and either resourceID is
     * null or isPolicyApplied is true for it; a null resourceID enters only to be refused. Then
     * the caller must be authorised for the resource, the driveId must be one of its drives, the
     * kptId must match a recovery protector on that drive, and the drive letter must match. Only
     * then is the change stored and the change JSON regenerated. When the gate is closed the bean
     * comes back unchanged apart from proceed.
     */
    @POST
    @Path("/changeRecoveryKey")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed("DataEncryptionRecoveryKey_Admin")
    public BLMRecoveryKeyViewBean changeRecoveryKey(BLMRecoveryKeyViewBean blmRecoveryKeyViewBean) throws DCAPIException {
        String sourceMethod = "changeRecoveryKey";
        Long resourceID = blmRecoveryKeyViewBean.getResourceId();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
        try {
            blmRecoveryKeyViewBean.setProceed(Boolean.parseBoolean((SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key") == null) ? "true" : SyMUtil.getSyMParameter("blm_ondemand_change_recovery_key")));
            // The policy check runs only when resourceID is non-null, because the ||
            // short-circuits on the null test.
            if(blmRecoveryKeyViewBean.isProceed() && (resourceID == null || bitLockerDataProvider.isPolicyApplied(resourceID, customerId,1))) {
                blmRecoveryKeyViewBean.setViewedTime(System.currentTimeMillis());
                if (resourceID == null) {
                    logger.log(Level.WARNING, "{0} : {1} :: resourceID: {2}", new Object[]{sourceClass, sourceMethod, resourceID});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "resourceID should not be empty", new String[]{});
                } else {
                    Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    if (!bitLockerBeanUtil.isAuthorizedResource(techId, resourceID)) {
                        logger.log(Level.WARNING, "{0} : {1} :: User: {2} don't have access to the selected computer", new Object[]{sourceClass, sourceMethod, techId});
                        throw new DCAPIException(DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer", new String[]{});
                    }
                    // Maps each drive ID of the resource to its drive record ID; the submitted
                    // driveId must be a key, which ties the drive to the authorised resource.
                    HashMap<String, Long> bldIdsByDriveId = bitLockerDataProvider.getResourceDriveID(blmRecoveryKeyViewBean.getResourceId());
                    if (!bldIdsByDriveId.containsKey(blmRecoveryKeyViewBean.getDriveId())) {
                        logger.log(Level.FINEST, "{0} : {1} :: driveId: {2}", new Object[]{sourceClass, sourceMethod, blmRecoveryKeyViewBean.getDriveId()});
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_ENTITY, "no such driveID found", new String[]{});
                    }
                    // RECOVERY_KPT_ID selects the recovery key-protector link of the drive, and
                    // the submitted kptId must then match a record under it.
                    Long bld2kptId = bitLockerDataProvider.getBitLockerDriveKeyProtectorID(bldIdsByDriveId.get(blmRecoveryKeyViewBean.getDriveId()), BitLockerDataConstants.RECOVERY_KPT_ID);
                    DataObject dataObject = bitLockerDataProvider.getRecoveryDetails(bld2kptId, blmRecoveryKeyViewBean.getKptId());
                    if (dataObject == null || dataObject.isEmpty()) {
                        logger.log(Level.FINEST, "{0} : {1} :: kptId: {2}", new Object[]{sourceClass, sourceMethod, blmRecoveryKeyViewBean.getKptId()});
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_ENTITY, "no such kptId found", new String[]{});
                    }
                    // equals is called on the stored drive letter, so a null letter from the
                    // provider throws and reaches the caller as INTERNAL_ERROR.
                    if (!bitLockerDataProvider.getDriveLetter(bldIdsByDriveId.get(blmRecoveryKeyViewBean.getDriveId())).equals(blmRecoveryKeyViewBean.getDriveLetter())) {
                        logger.log(Level.FINEST, "{0} : {1} :: driveLetter: {2}", new Object[]{sourceClass, sourceMethod, blmRecoveryKeyViewBean.getDriveLetter()});
                        throw new DCAPIException(DCAPIErrorCodes.INVALID_ENTITY, "no such driveLetter found", new String[]{});
                    }
                    bitLockerDataProvider.setBitLockerChangeRecoveryKey(blmRecoveryKeyViewBean);
                    // The change JSON is regenerated per customer only after the request is
                    // stored, so it includes this change.
                    bitLockerBeanUtil.generateChangeRecoveryKeyJSON(customerId);
                }
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        return blmRecoveryKeyViewBean;
    }

    /**
     * Sends an on-demand agent request to one resource and returns whether it was sent. moduleID
     * must be 2, and any other value is refused, so the request code used is 804. The request goes
     * out only when NIO is enabled and the notification service reports the resource as live;
     * otherwise false is returned without an error.
     */
    @GET
    @Path("/ondemand")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.TEXT_PLAIN})
    @RolesAllowed("DataEncryption_Admin")
    @ValidSMPResourceUser(checkCustomerRel = true, paramType = "query", paramKey = "groupID")
    public boolean getOnDemandStatus(@QueryParam("moduleID") Integer moduleID, @QueryParam("groupID") Long resourceID) throws DCAPIException {
        String sourceMethod = "getOnDemandStatus";
        int onDemandCode = 0;
        boolean state = false;
        boolean ns = false;
        logger.log(Level.INFO, "{0} : {1} :: API Invoked", new Object[]{sourceClass, sourceMethod});
        try {
            if (moduleID == null) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid StatusID: {2}", new Object[]{sourceClass, sourceMethod, moduleID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "StatusID should be a digit", new String[]{});
            }

            else if (!moduleID.equals(2)) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid StatusID: {2}", new Object[]{sourceClass, sourceMethod, moduleID});
                throw new DCAPIException(DCAPIErrorCodes.INCORRECT_PATH_PARAM, "StatusID should be a 1 or 2", new String[]{});
            }
            else if (resourceID == null) {
                logger.log(Level.WARNING, "{0} : {1} :: Invalid groupId: {2}", new Object[]{sourceClass, sourceMethod, resourceID});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "groupID should be a digit", new String[]{});
            } else {
                if (moduleID.equals(2)) {
                    onDemandCode = 804;
                } else if (moduleID.equals(1)) {
                    onDemandCode = 803;
                }

                // Both conditions are read before sending, and the finest log records them
                // together with the code so a false result can be explained.
                AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
                ns = SoMApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceID);
                logger.finest(sourceClass + " : " + sourceMethod + "::" + agentRequestHandler.isNIOEnabled() + "--" + ns + "--" + onDemandCode);
                if (agentRequestHandler.isNIOEnabled() && ns && onDemandCode != 0) {
                    state = agentRequestHandler.sendRequest(resourceID, onDemandCode, new Properties(), false);
                }
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        return state;
    }

    /**
     * Returns the failed-prerequisite details for the customer as seen by the caller's login; any
     * failure, whatever its type, is reported as INTERNAL_ERROR with a message key.
     */
    @GET
    @Path("/prerequisite/categories")
    @CustomerSegmented(requireCustomerID = true)
    @Produces ({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
    @RolesAllowed("DataEncryption_Read")
    public BLMPrerequisitesWrapperBean getPrerequisitesFailedDetails() throws  DCAPIException{
        String sourceMethod="getPrerequisitesFailedDetails";
        BLMPrerequisitesWrapperBean blmPrerequisitesWrapperBean=null;
        try{
            logger.logp(Level.INFO, sourceClass, sourceMethod, "Invoked API ");
            Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
            Long loginID= ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            blmPrerequisitesWrapperBean=new BitLockerDataProvider().getPrerequisiteDetails(customerId,loginID);
            return blmPrerequisitesWrapperBean;
        }catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error_occured", new String[]{});
        }
    }

    /**
     * Shared create and update path. A transaction is opened first and committed as soon as
     * addBitlocker has saved the policy. A non-BLM-admin may submit only action type 0 or 1, and
     * updates must pass validateScope with the action type. The creator is set to the current user
     * and TPM-with-PIN is forced off before saving. Only action type 2 regenerates the policy
     * JSON, and only an update of type 2 also refreshes the collections already using the policy.
     * The meta JSON and the event follow on every successful save.
     */
    private BitLockerCreatedWrapperBean addUpdateBitLockerPolicy(BitLockerPolicyBean bitLockerPolicyBean, Boolean isModify, boolean isBLMAdmin, boolean isAdmin) throws DCAPIException {
        String sourceMethod = "addUpdateBitLockerPolicy";
        BitLockerCreatedWrapperBean statusBean = new BitLockerCreatedWrapperBean();
        int targetResourceType = -1;
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
        IBitLockerDataProvider bitLockerDataProvider = new BitLockerDataProvider();
        String i18n = (isModify) ? "blm.event.POLICY_UPDATION_SUCCESS" : "blm.event.POLICY_CREATION_SUCCESS";
        int eventId = (isModify) ? BLMEventConstants.BLM_POLICY_UPDATION_SUCCESS : BLMEventConstants.BLM_POLICY_CREATION_SUCCESS;
        String oneLineMethodName = (isModify) ? "POLICY_UPDATION_SUCCESS" : "POLICY_CREATION_SUCCESS";
        String loginUser = "";
        Object remarksArgs = null;
        Long customerID = null;
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        // A missing transaction manager is only logged; the method goes on and passes null to the
        // commit and rollback helpers.
        if (transactionManager == null) {
            logger.log(Level.SEVERE, "{0} : {1} :: Unable to get Transaction Manager Instance", new Object[]{sourceClass, sourceMethod});
        }
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            logger.log(Level.INFO, "{0} : {1} :: Invoked API Method", new Object[]{sourceClass, sourceMethod});
            customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = bitLockerPolicyBean.getPolicyName();
            // Set on every save, so an update also records the current user as the creator.
            bitLockerPolicyBean.setCreatedUserToPolicy(userId);
            bitLockerPolicyBean.setTPMWithPinEnabled(false);
            Long policyID = bitLockerPolicyBean.getPolicyID();
            oneLineLoggerObj.put("POLICY_ID", policyID);
            oneLineLoggerObj.put("POLICY_NAME", bitLockerPolicyBean.getPolicyName());
            oneLineLoggerObj.put("POLICY_STATUS", bitLockerPolicyBean.getActionType());
            oneLineLoggerObj.put("ACTION_TYPE", bitLockerPolicyBean.getAction());

            // Example: a caller without DataEncryption_Admin sending action type 2 gets 401 before
            // any lookup. A null action type would fail on equals and reach the caller as
            // INTERNAL_ERROR.
            if (!isBLMAdmin && !bitLockerPolicyBean.getActionType().equals(1) && !bitLockerPolicyBean.getActionType().equals(0)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "You don't have access to the selected policy", new String[]{});
            } else if (isModify && !bitLockerBeanUtil.validateScope(policyID, techId, isBLMAdmin, isAdmin, bitLockerPolicyBean.getActionType())) {
                logger.log(Level.WARNING, "{0} : {1} :: PolicyID {2} You don't have access to the selected policy", new Object[]{sourceClass, sourceMethod, policyID});
                // Both refusals use UNAUTHORIZED; BLM admins get the CONFIG_TARGET_OUT_OF_SCOPE
                // code and everyone else the plain 401 code.
                if (isBLMAdmin) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.CONFIG_TARGET_OUT_OF_SCOPE, "You don't have access to the selected policy", new String[]{});
                }
                throw new DCAPIException(Response.Status.UNAUTHORIZED, 401L, "You don't have access to the selected policy", new String[]{});
            } else {
                // A name that is blank after trimming is refused; a null name would throw on trim
                // and reach the caller as INTERNAL_ERROR.
                if (bitLockerPolicyBean.getPolicyName().trim().equals("")) {
                    logger.log(Level.WARNING, "{0} : {1} :: Invalid policyName: ", new Object[]{sourceClass, sourceMethod});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyName should be a empty", new String[]{});
                }
                // addBitlocker returns the ID of the saved policy (new or existing), which every
                // later step uses instead of the request's ID.
                createdWrapperBean.setiD(bitLockerDataProvider.addBitlocker(bitLockerPolicyBean.fetchProperties(), isModify, customerID, isBLMAdmin));
                logger.log(Level.FINEST, "{0} : {1} :: Bitlocker policy created/updated", new Object[]{sourceClass, sourceMethod});
                // The commit comes before the JSON and collection work, so a failure in those
                // later steps leaves the saved policy in the database.
                SMPTransactionUtil.commitTransaction(transactionManager);
                if (bitLockerPolicyBean.getActionType() == 2) {
                    bitLockerBeanUtil.generateBitLockerPolicyJSON(createdWrapperBean.getiD(), customerID);
                    logger.log(Level.FINEST, "{0} : {1} :: Bitlocker policy json created", new Object[]{sourceClass, sourceMethod});
                    if (isModify) {
                        ArrayList<Long> policyIDs = new ArrayList<Long>();
                        policyIDs.add(createdWrapperBean.getiD());
                        ArrayList<Long> collectionIds = new ArrayList<Long>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                        ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
                        configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
                        HashMap<String, Object> metaHashMap = null;
                        HashMap<String, List<Long>> domainResourceMap = new HashMap<String, List<Long>>();
                        // Each collection maps to one group bean here, and the resource IDs sent
                        // on for the domain map and resource type are taken from those beans.
                        HashMap<Long, CustomGroupBean> collToCgIds = smpPolicyDataProvider.getGroupDetailsAssociatedToCollection(collectionIds, BLMConstants.CONFIG_BITLOCKER);
                        List<Long> resourceIds = new ArrayList<Long>();
                        for (Long collId : collToCgIds.keySet()) {
                            resourceIds.add(collToCgIds.get(collId).getResourceID());
                        }
                        domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(customerID, resourceIds, domainResourceMap);
                        try {
                            targetResourceType = new SMPResourceUtil().getTargetResourceType(resourceIds);
                        } catch (DCAPIException e) {
                            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception occurred while processing Resources Does Not belong to a Type", e);
                        }
                        // Metadata is read until a collection returns a non-null map; the same
                        // rule is used in publishPolicyDetails.
                        for (Long collnID : collectionIds) {
                            if (metaHashMap == null) {
                                metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collnID);
                            }
                        }
                        // As in publish, no metadata is generated when no collection uses the
                        // policy or none returned metadata.
                        if (collectionIds.size() > 0 && metaHashMap != null) {
                            oneLineLoggerObj.put("COLLECTION_IDS", collectionIds);
                            SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
                            smpPolicyUtil.generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType, "BitLocker");
                            logger.log(Level.FINEST, "{0} : {1} :: Updated collection version and recreated files corresponding to Bitlocker policy", new Object[]{sourceClass, sourceMethod});
                        }
                    }
                }
                bitLockerBeanUtil.generateBitLockerPolicyMetaJSON(customerID);
                statusBean.setPolicyID(createdWrapperBean.getiD());
                dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
                logger.log(Level.FINEST, "{0} : {1} :: Bitlocker policy Meta json generated", new Object[]{sourceClass, sourceMethod});
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            SMPTransactionUtil.rollBackTransaction(transactionManager);
            i18n = (isModify) ? "blm.event.POLICY_UPDATION_FAILED" : "blm.event.POLICY_CREATION_FAILED";
            eventId = (isModify) ? BLMEventConstants.BLM_POLICY_UPDATION_FAILED : BLMEventConstants.BLM_POLICY_CREATION_FAILED;
            oneLineMethodName = (isModify) ? "POLICY_UPDATION_FAILED" : "POLICY_CREATION_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            SMPTransactionUtil.rollBackTransaction(transactionManager);
            i18n = (isModify) ? "blm.event.POLICY_UPDATION_FAILED" : "blm.event.POLICY_CREATION_FAILED";
            eventId = (isModify) ? BLMEventConstants.BLM_POLICY_UPDATION_FAILED : BLMEventConstants.BLM_POLICY_CREATION_FAILED;
            oneLineMethodName = (isModify) ? "POLICY_UPDATION_FAILED" : "POLICY_CREATION_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return statusBean;
    }

    /**
     * Shared create and modify path for deploying a policy to a group. The customer and user come
     * from the request context. The policy must be published for this customer, the group's stored
     * category must match the submitted one, and a caller without All_Managed_Computer may target
     * only categories 5 or 1. Create deploys a new configuration and then reads back the
     * collection it made; modify requires an existing collection and redeploys into it. When
     * isImmediate is set, the group's agents are asked to apply the policy at once.
     */
    private CollectionCreatedWrapperBean addUpdateBitLockerPolicyToCollection(BLMPolicyCollectionWrapperBean blmPolicyCollectionWrapperBean, Boolean modify, @Context ContainerRequestContext requestContext, Boolean isImmediate) throws DCAPIException {
        CollectionCreatedWrapperBean collectionCreatedWrapperBean = new CollectionCreatedWrapperBean();
        String sourceMethod = "addUpdateBitLockerPolicyToCollection";
        // A null modify is treated as false; the ternaries below unbox it and would throw on null.
        modify = modify == null ? Boolean.FALSE : modify;
        Map configFieldsMap = new HashMap();
        Long collectionId = 0L;
        Long customerID = SMPCtrlRequestUtil.getCustomerIdFromReq(requestContext);
        DCUser dcUser = SMPCtrlRequestUtil.getUser(requestContext);
        String mimeVersion = cfgUtil.getMimeVersionFromContentType(requestContext);
        int configId = BLMConstants.CONFIG_BITLOCKER;
        String configType = "Computer";
        String i18n = (modify) ? "blm.event.POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "blm.event.POLICY_DEPLOYMENT_CREATION_SUCCESS";
        int eventId = (modify) ? BLMEventConstants.POLICY_DEPLOYMENT_UPDATION_SUCCESS : BLMEventConstants.POLICY_DEPLOYMENT_CREATION_SUCCESS;
        String oneLineMethodName = (modify) ? "POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "POLICY_DEPLOYMENT_CREATION_SUCCESS";
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        String loginUser = "";
        Long loginID = 0L;
        Object remarksArgs = null;
        JSONObject oneLineLoggerObj = new JSONObject();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Remarks are built before validation so that failure events still name the policy and
            // group; they are rebuilt below once the ID has been checked.
            remarksArgs = smpPolicyDataProvider.getPolicyName(blmPolicyCollectionWrapperBean.getPolicyID()) + "@@@" + blmPolicyCollectionWrapperBean.getName();
            logger.log(Level.INFO, "{0} : {1} :: Invoked API Method", new Object[]{sourceClass, sourceMethod});
            if (blmPolicyCollectionWrapperBean.getPolicyID() == null || blmPolicyCollectionWrapperBean.getPolicyID() < 1) {
                logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} Not a valid digit", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getPolicyID()});
                throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyId should be a digit", new String[]{});
            } else {
                String policyName = smpPolicyDataProvider.getPolicyName(blmPolicyCollectionWrapperBean.getPolicyID());
                remarksArgs = policyName + "@@@" + blmPolicyCollectionWrapperBean.getName();
                oneLineLoggerObj.put("POLICY_ID", blmPolicyCollectionWrapperBean.getPolicyID());
                oneLineLoggerObj.put("POLICY_NAME", policyName);
                oneLineLoggerObj.put("CUSTOM_GROUP_ID", blmPolicyCollectionWrapperBean.getResourceID());
                oneLineLoggerObj.put("CUSTOM_GROUP_NAME", blmPolicyCollectionWrapperBean.getName());
                oneLineLoggerObj.put("CUSTOM_GROUP_CATEGORY", blmPolicyCollectionWrapperBean.getCgCategory());

                // The published check is scoped to the customer; on refusal the policy's STATUS is
                // added to the one-line log to show why.
                if (!smpPolicyDataProvider.isPolicyPublished(blmPolicyCollectionWrapperBean.getPolicyID(), "BitLocker", customerID)) {
                    oneLineLoggerObj.put("POLICY_STATUS", smpPolicyDataProvider.policyDetails(blmPolicyCollectionWrapperBean.getPolicyID(), null, "STATUS", "BitLocker"));
                    logger.log(Level.WARNING, "{0} : {1} :: PolicyID: {2} Not published", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getPolicyID()});
                    throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "policyId should be published", new String[]{});
                } else {
                    Integer cgCategory = ResourceDataProvider.getCGCategoryID(blmPolicyCollectionWrapperBean.getResourceID(), customerID);
                    // A null or negative stored category, or one that differs from the submitted
                    // category, is refused before any deployment work starts.
                    if (cgCategory == null || cgCategory < 0 || cgCategory != blmPolicyCollectionWrapperBean.getCgCategory()) {
                        logger.log(Level.WARNING, "{0} : {1} :: Provided CG : {2} category is different {3}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getResourceID(), blmPolicyCollectionWrapperBean.getCgCategory()});
                        throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected CG category is different", new String[]{});
                    } else if (!DMUserHandler.isUserInRole(loginID, "All_Managed_Computer") && (blmPolicyCollectionWrapperBean.getCgCategory() != 5 && blmPolicyCollectionWrapperBean.getCgCategory() != 1)) {
                        logger.log(Level.WARNING, "{0} : {1} :: Provided CG : {2}  is out of scope - cg category  {3}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getResourceID(), blmPolicyCollectionWrapperBean.getCgCategory()});
                        throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected CG is not in your scope", new String[]{});
                    }
                    BitLockerDeployService bitLockerDeployService = new BitLockerDeployService();
                    if (!modify) {
                        configFieldsMap = bitLockerDeployService.createMapField(blmPolicyCollectionWrapperBean, configType);
                        bitLockerDeployService.deployConfiguration(configId, isImmediate, configFieldsMap, customerID, dcUser, mimeVersion);
                        // deployConfiguration does not hand back the collection, so it is read
                        // back by group; the response therefore needs this lookup to follow the
                        // deploy.
                        collectionId = smpPolicyDataProvider.getCollectionIDAssociatedToGroup(blmPolicyCollectionWrapperBean.getResourceID(), "BitLocker");
                    } else {
                        collectionId = smpPolicyDataProvider.getCollectionIDAssociatedToGroup(blmPolicyCollectionWrapperBean.getResourceID(), "BitLocker");
                        if (collectionId == null || collectionId < 1) {
                            logger.log(Level.WARNING, "{0} : {1} :: Group: {2}  Not yet mapped with collection: {3}", new Object[]{sourceClass, sourceMethod, blmPolicyCollectionWrapperBean.getName(), collectionId});
                            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID not yet mapped with policies.Please creating instead of edit existing  .", new String[]{});
                        }
                        // The existing collection ID is passed in, so the redeploy updates that
                        // collection instead of creating another.
                        bitLockerDeployService.deployModifiedConfiguration(customerID, dcUser, mimeVersion, collectionId, isImmediate, blmPolicyCollectionWrapperBean);
                    }
                    collectionCreatedWrapperBean.setCollectionID(collectionId);
                    collectionCreatedWrapperBean.setResourceID(blmPolicyCollectionWrapperBean.getResourceID());
                    // Refreshed after both create and modify, before the optional immediate
                    // request to the agents.
                    bitLockerBeanUtil.generateBitLockerPolicyMetaJSON(customerID);
                    oneLineLoggerObj.put("COLLECTION_IDS", collectionId);
                    oneLineLoggerObj.put("DEPLOY_IMMEDIATELY", isImmediate);
                    if (isImmediate) {
                        // When the caller sent no resource list, it is filled from the group
                        // through getResourceListForCustomGroup, using the branch-office IDs from
                        // getBranchOfficeIds, and stored back on the bean.
                        if (blmPolicyCollectionWrapperBean.getResourceList().isEmpty()) {
                            List<Long> branchOfficeIDsWithoutDs = new SMPResourceService().getBranchOfficeIds(customerID,Boolean.FALSE);
                            List<Long> resourceList = bitLockerBeanUtil.getResourceListForCustomGroup(customerID, loginID, blmPolicyCollectionWrapperBean.getResourceID(), blmPolicyCollectionWrapperBean.getCgCategory(), null, 0, 210,branchOfficeIDsWithoutDs);
                            blmPolicyCollectionWrapperBean.setResourceList(resourceList);
                        }

                        // The on-demand request with code 801 goes to every resource in the list
                        // through the named task and pool; no request is sent when isImmediate is
                        // false.
                        new SMPUtil().invokeAgentOnDemandRequest("BLMApplyPolicyTask", "bitlockerPool", 801, blmPolicyCollectionWrapperBean.getResourceList());
                    }
                    dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
                }
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", sme);
            i18n = (modify) ? "blm.event.POLICY_DEPLOYMENT_UPDATION_FAILED" : "blm.event.POLICY_DEPLOYMENT_CREATION_FAILED";
            eventId = (modify) ? BLMEventConstants.POLICY_DEPLOYMENT_UPDATION_FAILED : BLMEventConstants.POLICY_DEPLOYMENT_CREATION_FAILED;
            oneLineMethodName = (modify) ? "POLICY_DEPLOYMENT_UPDATION_FAILED" : "POLICY_DEPLOYMENT_CREATION_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::" + "Exception while forming response", ex);
            i18n = (modify) ? "blm.event.POLICY_DEPLOYMENT_UPDATION_FAILED" : "blm.event.POLICY_DEPLOYMENT_CREATION_FAILED";
            eventId = (modify) ? BLMEventConstants.POLICY_DEPLOYMENT_UPDATION_FAILED : BLMEventConstants.POLICY_DEPLOYMENT_CREATION_FAILED;
            oneLineMethodName = (modify) ? "POLICY_DEPLOYMENT_UPDATION_FAILED" : "POLICY_DEPLOYMENT_CREATION_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true, customerID);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return collectionCreatedWrapperBean;
    }

    /**
     * Reports whether recovery keys are retained for the customer; a missing
     * RETAIN_RECOVERYKEY_ENABLED parameter counts as enabled.
     */
    @GET
    @Path("/retainRecoveryKey")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({MediaType.APPLICATION_JSON})
    public HashMap getStatusForRetainingRecoveryKey() throws DCAPIException {
        String sourceMethod="getStatusForRetainingRecoveryKey";
        logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        HashMap result = new HashMap();
        try {
            String paramValue = UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_ENABLED", customerID);
            boolean value = paramValue == null ? true : Boolean.parseBoolean(paramValue);
            result.put("retainRecoveryKeyEnabled",value);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: " + "Exception while forming response", e);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        }
        return result;
    }

    /**
     * Sets the per-customer retention flag. Both map values are cast to boolean and unboxed, so a
     * missing key or a non-boolean value fails and returns INTERNAL_ERROR; removeOldRecKey must be
     * sent even when enabling. Disabling with removeOldRecKey true also calls
     * updateResRemovedTimeForRecKey for the customer. The flag is then written and an event
     * recorded, and the stored value is read back and returned as paramValue ("false" if nothing
     * is found).
     */
    @POST
    @Path("/retainRecoveryKey")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @RolesAllowed("DataEncryptionRecoveryKey_Admin")
    public HashMap addOrUpdateRecKeyStatus (HashMap retainRecoveryKeyMap, @Context HttpServletRequest httpServletRequest) throws Exception {
        String sourceMethod = "addOrUpdateRecKeyStatus";
        logger.log(Level.INFO, "{0} : {1} :: Invoked API", new Object[]{sourceClass, sourceMethod});
        HashMap result = new HashMap();
        int eventId = BLMEventConstants.RECOVERY_KEY_RETENTION;
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String oneLineMethodName = "RETAINED_REC_KEY_REMOVAL";
        JSONObject oneLineLoggerObj = new JSONObject();
        try {
            boolean isEnabled = (boolean)retainRecoveryKeyMap.get("retainRecoveryKeyEnabled");
            boolean isDelete = (boolean)retainRecoveryKeyMap.get("removeOldRecKey");
            // The event text has three forms: enabled, disabled, and disabled with the retained
            // keys removed; only the last one touches the key records.
            String i18n = "blm.event.RETAIN_RECOVERY_KEY_ENABLED";
            if(!isEnabled){
                i18n = "blm.event.RETAIN_RECOVERY_KEY_DISABLED";
                if(isDelete) {
                    i18n = "blm.event.REC_KEY_DISABLED_WITH_KEYS_REMOVED";
                    new BitLockerDataProvider().updateResRemovedTimeForRecKey(customerID, null);
                    oneLineLoggerObj.put("RETAINED_REC_KEY", "Retained recovery keys are removed.");
                }
                else{
                    oneLineLoggerObj.put("RETAINED_REC_KEY", "Retained recovery keys are not removed.");
                }
            }
            result.put("retainRecoveryKeyEnabled",isEnabled);
            // Stored as the literal "true" or "false" so the read endpoint's parseBoolean gets a
            // clean value.
            UESParamUtil.addOrUpdateUESParameterWithCusID("RETAIN_RECOVERYKEY_ENABLED",isEnabled? "true":"false",customerID);
            DCEventLogUtil.getInstance().addEvent(eventId, loginUser, null, i18n, null, true, customerID);
            String paramValue = UESParamUtil.getUESParameterFromDBWithCusID("RETAIN_RECOVERYKEY_ENABLED", customerID);
            result.put("paramValue",paramValue==null?"false":paramValue);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + " :: " + "Exception while forming response", ex);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response", new String[]{});
        } finally {
            SecurityOneLineLogger.log("BitLocker", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return result;
    }

}
