/*
 * Narrows a resource select query to BitLocker-relevant computers. When the query already includes
 * ManagedComputer, it makes sure SecurityManagedResource is inner-joined on RESOURCE_ID and limits
 * Computer.OS_PLATFORM to the given platform. The same query object is modified and returned, and
 * queries without ManagedComputer come back untouched.
 */
package com.me.smp.bitlockermanagement.core.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.smp.common.util.AddonSpecificQueryProvider;

import java.util.List;
import java.util.logging.Logger;

public class BLMSpecificQueryProvider implements AddonSpecificQueryProvider
{
    private static Logger logger = Logger.getLogger("AppCtrlLogger");


    @Override
    public SelectQuery getResourceQuery(SelectQuery selectQuery, Integer platformId) throws DCAPIException
    {
        List<Table> tableList = selectQuery.getTableList();
        boolean managedResourceTableCheck = tableList.contains(new Table("ManagedComputer"));
        boolean securityManagedResourceTableCheck = tableList.contains(new Table("SecurityManagedResource"));
        boolean computerTableCheck = tableList.contains(new Table("Computer"));
        if (managedResourceTableCheck)
        {
            if (!securityManagedResourceTableCheck)
            {
                // An inner join keeps only managed computers that also have a
                // SecurityManagedResource row.
                selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            }
            // A platform of null or -1 becomes 1; any other value, such as 2, is kept.
            platformId = (platformId == null || platformId == -1) ? 1 : platformId;
            Criteria criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformId, QueryConstants.EQUAL);
            if (!computerTableCheck)
            {
                // When Computer is not in the query yet, the platform filter becomes part of the
                // join condition together with the RESOURCE_ID match. The inner join then drops
                // computers on other platforms.
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Computer", "RESOURCE_ID"), QueryConstants.EQUAL));
                selectQuery.addJoin(new Join("ManagedComputer", "Computer", criteria, Join.INNER_JOIN));
            }
            else
            {
                // When Computer is already present, the platform filter is ANDed onto any existing
                // WHERE criteria, or becomes the only criteria if there are none.
                selectQuery.setCriteria(selectQuery.getCriteria() != null ? selectQuery.getCriteria().and(criteria) : criteria);
            }
        }
        return selectQuery;
    }
}
