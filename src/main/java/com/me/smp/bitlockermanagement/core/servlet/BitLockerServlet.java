/*
 * Receives HTTP posts from agents about managed computers and, after access and input checks,
 * either answers them at once or passes the posted body to the "bit-locker-data" queue. doPost
 * refuses with 403 when the BLM module is off, when computer, domain, unique value, customer id or
 * resource id fail the file-name check, or when an MSP install sends no customer id. It then fills
 * in the customer id and the resource id, the latter by looking up the computer when it is not
 * given, and branches on the numeric actionToCall. Most actions read the body through
 * readRequestData into a DCQueueData and queue it. Actions 3, 14 and 15 run their check or audit
 * inline and write a JSON reply instead.
 */
package com.me.smp.bitlockermanagement.core.servlet;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.som.core.Computer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.smp.bitlockermanagement.core.constants.BitLockerDataConstants;
import com.me.smp.bitlockermanagement.core.agent.BLMAgentDataHandler;
import com.me.smp.bitlockermanagement.core.utils.BitLockerHandler;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class BitLockerServlet extends HttpServlet {

    /**
     * Static, so every request to this servlet logs through the same named logger.
     */
    private static Logger logger = Logger.getLogger("BLMQueueLogger");    
   /**
    * Fills the class-name placeholder in several log messages below.
    */
   private static String sourceClass = "BitLockerServlet";

   /**
    * Appends the whole reader to strBuilder, then closes the reader. A null reader leaves the
    * builder as it was. Read errors are logged, not thrown, so the caller goes on with whatever
    * text was appended before the failure.
    */
   public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) throws ServletException, IOException {
       int iReadlen = 0;
       try
       {
           if (requestDataReader == null) {
               return;
           }
           char[] chBuf = new char[500];
           // read returns -1 at end of stream. A 1200-character body is appended as chunks of 500,
           // 500 and 200.
           while ((iReadlen = requestDataReader.read(chBuf)) > -1) {
               strBuilder.append(chBuf, 0, iReadlen);
           }

       }
       catch (Exception ex) {
           logger.log(Level.SEVERE, "[readRequestData] : Exception occured while converting InputSource to DataObject. ", ex);
       } finally {
           try {

               if (requestDataReader != null)
               {
                   // Once this runs the reader cannot be read again. doPost's finally block also
                   // closes the same reader.
                   requestDataReader.close();
               }

           } catch (Exception ex) {
               logger.log(Level.SEVERE, "[readRequestData] : finally Exception occured while converting InputSource to DataObject. ", ex);
           }
       }

   }

   /**
    * The reply is a 403 error, a JSON object, the text "Success", or no body at all. There is no
    * body when status is "failed", when actionToCall is absent, or when an exception is caught and
    * only logged.
    */
   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException ,IOException
   {

       String actionToCall = null;
       String actions = null;
       String computer = null;
       String domain = null;
       String uniqueValue = null;
       String resourceIdStr = null;
       String remOfficeIdStr = null;
       String customerIdStr = null;
       StringBuilder strBuffer = null;
       Long customerId = null;
       Long postTime = null;
       String osPlatFormStr = null;
       // The inline actions (3, 14, 15) clear this flag so the queueing step at the end is
       // skipped.
       boolean IsDataNeedsToBeQueued = true;

       Reader reader = null;
       try {
           // Checked before the reader is opened or any parameter is read, so a disabled module
           // consumes nothing.
           if (!CustomerInfoUtil.isBLMEnabled()) {
               logger.log(Level.WARNING,"{0} : Going to reject the request: BLM Module is Not Enabled" ,new Object[]{sourceClass});
               response.sendError(403, "Request Refused");
               return;
           }
           // Obtained before any branching so the finally block can close it on every path,
           // including early returns.
           reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
           String status = request.getParameter("status");
           // A "failed" status, in any letter case and with surrounding spaces ignored, is only
           // logged. Nothing is parsed or queued and no body is written.
           if (status!=null  && status.trim().equalsIgnoreCase("failed"))
           {
               logger.log(Level.INFO, "Failure data Received");
           }
           else
           {
           actionToCall = request.getParameter("actionToCall");
           computer = request.getParameter("computer");
           domain = request.getParameter("domain");
           resourceIdStr = request.getParameter("resourceid");
           remOfficeIdStr = request.getParameter("remoffId");
           customerIdStr = request.getParameter("customerId");
           actions = request.getParameter("actions");
           uniqueValue = request.getParameter("uniqueValue");
           osPlatFormStr = request.getParameter("osPlatform");	

           String servletContext = request.getServletContext().getRealPath("");
           String requestURI = SecurityUtil.getNormalizedRequestURI(request);
           String contentType = request.getContentType();

           // These values go into the queue file name built later
           // (customer-computer-domain-time.txt), so they are checked before any use.
           if ( (computer!= null && FileUploadUtil.hasVulnerabilityInFileName(computer)) || (domain!= null && FileUploadUtil.hasVulnerabilityInFileName(domain)) || (uniqueValue!= null && FileUploadUtil.hasVulnerabilityInFileName(uniqueValue))){
             logger.log(Level.WARNING, "{0} : Going to reject the request: computer: {1} domain: {2} uniqueValue : {3}" ,new Object[]{sourceClass,computer, domain, uniqueValue});
             response.sendError(403, "Request Refused");
             return;
           }

           // Customer and resource ids are checked the same way before they reach Long.parseLong
           // or the file name.
           if((customerIdStr!= null && FileUploadUtil.hasVulnerabilityInFileName(customerIdStr)) || (resourceIdStr!= null && FileUploadUtil.hasVulnerabilityInFileName(resourceIdStr))){
             logger.log(Level.WARNING, " {2} : Going to reject the request: customerIdStr: {0} & resourceIdStr : {1} ",new Object[]{customerIdStr,resourceIdStr,sourceClass});
             response.sendError(403, "Request Refused");
             return;
           }

           // An empty customer id is handled the same way as a missing one.
           if ( customerIdStr != null && !customerIdStr.equals("")) {
               // A non-numeric value throws NumberFormatException. The outer catch logs it and no
               // reply body is written.
               customerId = Long.parseLong(customerIdStr);
           } else {

               logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId. ");
               CustomerInfoUtil customerInfoUtil=CustomerInfoUtil.getInstance();

               // On an MSP install a missing customer id is refused rather than mapped to the
               // default customer.
               if(customerInfoUtil.isMSP()) {
                   logger.log(Level.WARNING, "BitlockerServlet : This is DC MSP installation : Going to reject the request: CustomerId received is NULL");
                     response.sendError(403, "Request Refused");
                 return;
               }

               customerId =customerInfoUtil.getDefaultCustomer();
               logger.log(Level.INFO, "Default customer Id is : {0}", new Object[]{customerId});
           }
           logger.log(Level.FINEST, "/bitlocker?&actionToCall={0}&actions={1}&computer={2}&domain={3}&customerId={4}&remoffId={5}", new Object[]{actionToCall, actions, computer, domain, customerId, remOfficeIdStr});
           // A single timestamp in milliseconds feeds both the file names and qData.postTime, so
           // the two match.
           postTime = System.currentTimeMillis();

           DCQueueData qData = new DCQueueData();

           // With no actionToCall, nothing is read or queued and the reply has no body.
           if (actionToCall != null) {
               Long resourceId = 0l;    
               BitLockerHandler bitLockerHandler = new BitLockerHandler();

                   // When no resource id is posted, it is resolved from computer, domain and
                   // unique value. Because && binds tighter than ||, the unique value is required
                   // only when getUniqueIDStatus is true for this customer.
                   if (resourceIdStr == null || resourceIdStr.trim().equalsIgnoreCase("")) {
                       if (computer == null || computer.trim().equalsIgnoreCase("") || domain == null || domain.trim().equalsIgnoreCase("") || SoMADUtil.getInstance().getUniqueIDStatus(customerId) && (uniqueValue==null || uniqueValue.trim().equalsIgnoreCase("") )) {
                           logger.log(Level.SEVERE, "{0} Computer name or domain name or unqiue value is empty",sourceClass);
                           response.sendError(403, "Request Refused");
                           return;
                       }
                       // The OS platform is optional. When present it must parse as an int, or the
                       // outer catch takes over.
                       Computer computerObj = new Computer(computer, domain, customerId,uniqueValue);
                       if(osPlatFormStr!=null && !osPlatFormStr.isEmpty()){
                            computerObj.setOsPlatForm(Integer.parseInt(osPlatFormStr));
                       }
                       resourceId = SoMCoreUtil.getInstance().getManagedCompResourceId(computerObj);
                       // Turns the looked-up id into a string, e.g. 1001 becomes "1001", because
                       // the actions below parse it back from resourceIdStr.
                       resourceIdStr = resourceId+""; 
                   }
               // Set for every action, including the ones answered inline.
               qData.customerID = customerId;

               // Actions are matched as decimal strings. equalsIgnoreCase has no effect on digits,
               // and "01" does not match "1".
               if(String.valueOf(1).equalsIgnoreCase(actionToCall)) {
                  strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process TPM data post for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.TPM_DETAILS_POST;
                   qData.queueData = strBuffer.toString();
                   // With customer 1, computer PC1, domain CORP and postTime 1000 this yields
                   // "1-PC1-CORP-1000.txt".
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;

               }
               else if(String.valueOf(2).equalsIgnoreCase(actionToCall))
               {
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process BitLocker Status data post for  {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BITLOCKER_STATUS_POST;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
                   // Status posts also carry the resource id to the queue as a RESOURCE_ID entry
                   // in queueExtnTableData.
                   if(resourceIdStr!=null)
                   {
                   Map<String, Object> mappingTable = new Hashtable<String, Object>();
                   mappingTable.put("RESOURCE_ID", resourceIdStr);
                   qData.queueExtnTableData = mappingTable;
                   }
                   				   
               }  
               else if(String.valueOf(3).equalsIgnoreCase(actionToCall))
               {
            	   // Answered inline: the recovery id comes from the kp_id query parameter, not
            	   // the body, and the reply is {"is_available": true|false}.
            	   IsDataNeedsToBeQueued=false;
            	   Boolean responseData = false;
                   qData.queueDataType = BitLockerDataConstants.VALIDATE_RECOVERY_ID;
                   qData.queueData = request.getParameter("kp_id");
                   logger.log(Level.INFO, "Going to process VALIDATE RECOVERY ID data post for  {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   // Validation runs only when the handler reports no queued data for this
                   // computer. Otherwise the reply stays false. A non-numeric resourceIdStr makes
                   // Long.valueOf throw into the outer catch.
                   if(bitLockerHandler.isComputerDataNotPresentInQueueDB(Long.valueOf(resourceIdStr))) {
                       responseData=new BLMAgentDataHandler().validateRecoveryID(qData);
                   }
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("is_available",responseData);
                   response.getWriter().write(jsonObject.toString());
                   logger.fine(jsonObject.toString());
               }
               else if(String.valueOf(14).equalsIgnoreCase(actionToCall))
               {
                   // Same as action 3, except the recovery detail to validate is read from the
                   // request body.
                   IsDataNeedsToBeQueued=false;
                   Boolean responseData = false;
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process recovery key post - validate Recovery Key detail for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.VALIDATE_RECOVERY_DETAIL;
                   qData.queueData = strBuffer.toString();
                   if(bitLockerHandler.isComputerDataNotPresentInQueueDB(Long.valueOf(resourceIdStr))) {
                       responseData=new BLMAgentDataHandler().validateRecoveryID(qData);
                   }
                   JSONObject jsonObject = new JSONObject();
                   jsonObject.put("is_available",responseData);
                   response.getWriter().write(jsonObject.toString());
                   logger.fine(jsonObject.toString());
               }
               else if(String.valueOf(13).equalsIgnoreCase(actionToCall)) {
                   // Recovery key posts are queued like status posts, with the RESOURCE_ID mapping
                   // attached.
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process recovery key post - recovery key post action detail for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.RECOVERY_KEY_POST;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
                   if(resourceIdStr!=null)
                   {
                       Map<String, Object> mappingTable = new Hashtable<String, Object>();
                       mappingTable.put("RESOURCE_ID", resourceIdStr);
                       qData.queueExtnTableData = mappingTable;
                   }
               }  
               else if(String.valueOf(15).equalsIgnoreCase(actionToCall)) {
            	   // Packs the resource id and kp_id into JSON for auditRecoveryKeyData and
            	   // replies with {"is_deleted": true|false}.
            	   IsDataNeedsToBeQueued=false;//No Need to queue up since we are doing the db operation in the flow
            	   Boolean responseData = false;
                   qData.queueDataType = BitLockerDataConstants.RECOVERY_KEY_AUDIT_ACTION;
                  
                   logger.log(Level.INFO, "Going to process recovery key post - recovery key delete action detail for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   
                   JSONObject jsonObject = new JSONObject();
                   // The key is spelled "resouce_id"; whatever reads this JSON must use that same
                   // spelling.
                   jsonObject.put("resouce_id", resourceIdStr==null ?  resourceId : resourceIdStr);
                   jsonObject.put("kp_id", request.getParameter("kp_id"));
                   qData.queueData = jsonObject.toString();                  
                   
                   // As with actions 3 and 14, the audit runs only when the handler reports no
                   // queued data for this computer.
                   if(bitLockerHandler.isComputerDataNotPresentInQueueDB(Long.valueOf(resourceIdStr))) {
                       responseData=new BLMAgentDataHandler().auditRecoveryKeyData(qData);
                   }   
                   JSONObject responsejsonObject = new JSONObject();
                   responsejsonObject.put("is_deleted",responseData);
                   response.getWriter().write(responsejsonObject.toString());
                   logger.fine(jsonObject.toString());

               }        
               else if (String.valueOf(7).equalsIgnoreCase(actionToCall)) {
                   // Actions 7, 9, 10, 11 and 12 share one pattern: read the body, set the queue
                   // type, file name and operation value. No RESOURCE_ID mapping is added.
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process BLM Policy applied status data for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BLM_COMPUTER_POLICY;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
               }
               else if (String.valueOf(9).equalsIgnoreCase(actionToCall)) {
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to process BLM delete policy status data for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BLM_DELETE_POLICY;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
               }
               else if (String.valueOf(10).equalsIgnoreCase(actionToCall)) {
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to update BLM Agent Error status data for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BLM_ERROR_STATUS;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
               }
               else if (String.valueOf(11).equalsIgnoreCase(actionToCall)) {
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to Remove Change RECOVERY Key entry for {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BLM_CHANGE_RECOVERY_KEY_ACTION;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
               }
               else if (String.valueOf(12).equalsIgnoreCase(actionToCall)) {
                   strBuffer = new StringBuilder();
                   readRequestData(reader, strBuffer);
                   logger.log(Level.INFO, "Going to Add resource details {0} Resource Name {1}", new Object[]{resourceIdStr, computer});
                   qData.queueDataType = BitLockerDataConstants.BLM_RESOURCE_DETAIL;
                   qData.queueData = strBuffer.toString();
                   qData.fileName = customerId + "-" + computer + "-" + domain + "-" + postTime + ".txt";
                   qData.operationValue = actionToCall;
               }

               // Runs for every action. A missing remoteoffice id falls back to the customer's
               // default. An empty or non-numeric one throws NumberFormatException into the outer
               // catch.
               qData.remoteOfficeID = remOfficeIdStr == null ? BranchOfficeUtil.getDefaultRemoteOfficeId(customerId) : Long.parseLong(remOfficeIdStr);
               if(IsDataNeedsToBeQueued) {
            	   // Queued entries need a numeric resource id. By this point resourceIdStr holds
            	   // either the posted value or the looked-up one.
            	   qData.resourceId = Long.parseLong(resourceIdStr);
                   qData.isAgentQueue = true;
                   qData.postTime = postTime;
                   qData.servletContextPath = servletContext;
                   qData.requestURI = requestURI;
                   // A missing or empty request content type is recorded as application/json.
                   qData.contentType = (contentType != null && !contentType.isEmpty()) ? contentType :  "application/json";
                   // The same body text is passed both in qData.queueData and as the third
                   // argument.
                   DCQueueHandler.addToQueue("bit-locker-data", qData, strBuffer.toString());
                   // "Success" is written only after addToQueue returns. If it throws, the outer
                   // catch logs the error and no body is sent.
                   response.getWriter().write("Success");
               }
           }
           }
                   // Reached only on paths that did not return early.
                   logger.log(Level.FINE, "[doPost] BitLockerServlet : END " );
       } catch (Exception ex) {
           // Every failure, including number parsing, ends here. It is logged, and no error status
           // is sent to the agent.
           logger.log(Level.SEVERE, "[doPost] : Exception occurred while updating ", ex);
       } finally {
           try {
               // The reader may already be closed by readRequestData. Closing it again here covers
               // the early-return and inline-action paths.
               if (reader != null) {
                   reader.close();
               }
           } catch (Exception ex) {
               logger.log(Level.SEVERE, "[doPost] : Exception occurred while closing reader ", ex);
           }
       }
   }
    
}
