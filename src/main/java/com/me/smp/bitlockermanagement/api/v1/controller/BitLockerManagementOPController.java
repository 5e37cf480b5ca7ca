/*
 * Exposes a GET endpoint at bitlocker/exportAllRecKey, allowed only for the DataEncryption_Admin
 * role, that returns recovery key details for all computers as a JSON string. A server parameter
 * gates the export, and when it is off the endpoint answers with a plain refusal text.
 */
package com.me.smp.bitlockermanagement.api.v1.controller;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.api.v1.service.BitLockerOPBeanUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("bitlocker")
public class BitLockerManagementOPController {
	
	private static final Logger LOGGER = Logger.getLogger("ApiLogger"); 
	private static final String SOURCE_CLASS = BitLockerManagementOPController.class.getName();
	
	@GET
    @Path("/exportAllRecKey")
    @Produces("application/json")
    @RolesAllowed({"DataEncryption_Admin"})
    public String exportAllRecKey() throws DataAccessException{
    	
    	String sourceMethod = "exportAllRecKey"; 	
    	String JSONRecoveryKeyDetailForAllComputers = "";
    	
    	try {
    		String isCustomerAllowed = SyMUtil.getSyMParameter("blm_export_all_rec_key");
    		if(isCustomerAllowed != null && isCustomerAllowed.equalsIgnoreCase("true")) {
    		 LOGGER.log(Level.INFO, "{0} Entered into : {1} ", new Object[]{SOURCE_CLASS, sourceMethod});	
    		 
    		 JSONRecoveryKeyDetailForAllComputers = new BitLockerOPBeanUtil().generateRecoveryKeyAllComputer();
    		}
    		else {
    			
    			JSONRecoveryKeyDetailForAllComputers = "This operation is not allowed";
    		}
    	}
    	catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in "+sourceMethod+" ", e);
			throw new DataAccessException("Exception occurred in " + sourceMethod, e);
		}
		
		return JSONRecoveryKeyDetailForAllComputers;
	}

}
