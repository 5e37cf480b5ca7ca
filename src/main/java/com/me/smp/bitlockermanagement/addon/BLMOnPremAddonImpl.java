/*
 * Implements the add-on interface for on-premises use by forwarding each configuration save to the
 * BitLocker metadata API from the factory provider. Arguments pass through unchanged, the returned
 * table comes straight back, and any DCAPIException reaches the caller.
 */
package com.me.smp.bitlockermanagement.addon;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.BLMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.smp.bitlockermanagement.core.addon.handler.BLMAddOnInterface;

import java.util.Hashtable;
import java.util.Map;

public class BLMOnPremAddonImpl implements BLMAddOnInterface {
    
    @Override
    public Hashtable persistConfiguration(Long customerID, Map configFieldsMap, DCUser dcuser) throws DCAPIException {
        return BLMApiFactoryProvider.getBLMMetaDataApi().persistConfiguration(customerID, configFieldsMap, dcuser);
    }

    @Override
    public Hashtable persistModifiedSingleConfig(Long collectionID, Long customerId, Map configFieldsMap, DCUser dcuser) throws DCAPIException {
        return BLMApiFactoryProvider.getBLMMetaDataApi().persistModifiedSingleConfig(collectionID,customerId, configFieldsMap, dcuser);
    }
}
