// Stand-in for the host's interface of the BitLocker add-on's internal API, which the host calls
// when a group's deployment is removed and when BitLocker meta data must be written.
package com.me.dc.server.factory.smp;

import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import java.util.HashMap;
import java.util.List;

public interface BLMAPIFactory {
    CreatedWrapperBean deletePolicyCollectionMapping(String groupID, String policyType);

    void generateBLMMetaData(Long customerID, HashMap<String, List<Long>> domainResourceMap, Integer targetType, Integer applyType,
                             Integer platFormID, Integer configId, int targetResourceType) throws SyMException, DataAccessException;
}
