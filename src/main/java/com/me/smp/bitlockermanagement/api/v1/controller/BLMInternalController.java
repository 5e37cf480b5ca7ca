/*
 * Serves the BitLocker API factory by handing policy-mapping deletion to SMPPolicyUtil and
 * metadata generation to BLMConfigHandler. Deletion failures are logged and answered with an empty
 * result. Metadata failures reach the caller.
 */
package com.me.smp.bitlockermanagement.api.v1.controller;

import com.adventnet.persistence.DataAccessException;
import com.me.dc.server.factory.smp.BLMAPIFactory;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.smp.bitlockermanagement.core.utils.BLMConfigHandler;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.util.SMPPolicyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BLMInternalController implements BLMAPIFactory {

    private Logger logger = Logger.getLogger("BLMLogger");

    /**
     * policyType is not read: the mapping is deleted with the fixed type "BitLocker". On failure
     * the caller gets a new, default CreatedWrapperBean instead of an exception.
     */
    @Override
    public CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType) {
        CreatedWrapperBean createdWrapperBean ;
        try {
            createdWrapperBean = new SMPPolicyUtil().deletePolicyCollectionMapping(groupID, "BitLocker");
        }catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while processing deletePolicyCollectionMapping", ex);
            createdWrapperBean = new CreatedWrapperBean();
        }
        return createdWrapperBean;
    }

    /**
     * Passes every argument unchanged to a new BLMConfigHandler, so its SyMException or
     * DataAccessException reaches the caller.
     */
    @Override
    public void generateBLMMetaData(Long customerID, HashMap<String,List<Long>>  domainResourceMap, Integer targetType, Integer applyType, Integer platFormID,Integer configId,int targetResourceType) throws SyMException, DataAccessException {
        new BLMConfigHandler().generateBLMMetaData(customerID, domainResourceMap, targetType, applyType,platFormID,configId,targetResourceType);
    }
}
