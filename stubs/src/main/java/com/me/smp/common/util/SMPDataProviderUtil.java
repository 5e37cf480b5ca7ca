// Stand-in for the host's endpoint-security data helpers: customers, and counts of deployments to
// custom groups (collections, host-schema.sql).
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.HostDB;
import java.util.ArrayList;
import java.util.List;

public class SMPDataProviderUtil {
    /** Every customer's id (CustomerInfo). */
    public static List<Long> getCustomerList() {
        List<Long> customers = new ArrayList<>();
        for (Object id : HostDB.column("SELECT CUSTOMER_ID FROM CustomerInfo ORDER BY CUSTOMER_ID")) {
            customers.add(((Number) id).longValue());
        }
        return customers;
    }

    /** The config data of the config's live collections deployed to dynamic custom groups (category 2): ConfigData joined to CfgDataToCollection, Collection, CollectionMetaData, FilterToCollection, FilterToCustomGroupRel and CustomGroup, with that criteria. */
    public SelectQuery getDynamicCGAssociatedCount(int configId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        String[][] path = {{"ConfigData", "CfgDataToCollection", "CONFIG_DATA_ID", "CONFIG_DATA_ID"}, {"CfgDataToCollection", "Collection", "COLLECTION_ID", "COLLECTION_ID"},
            {"Collection", "CollectionMetaData", "COLLECTION_ID", "COLLECTION_ID"}, {"Collection", "FilterToCollection", "COLLECTION_ID", "COLLECTION_ID"},
            {"FilterToCollection", "FilterToCustomGroupRel", "FILTER_ID", "FILTER_ID"}, {"FilterToCustomGroupRel", "CustomGroup", "GROUP_RESOURCE_ID", "RESOURCE_ID"}};
        for (String[] step : path) {
            query.addJoin(new Join(step[0], step[1], new String[]{step[2]}, new String[]{step[3]}, Join.INNER_JOIN));
        }
        query.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
        query.setCriteria(new Criteria(Column.getColumn("CollectionMetaData", "CONFIG_ID"), configId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Collection", "IS_DELETED"), false, QueryConstants.EQUAL)));
        return query;
    }

    /** How many live policies of the type are deployed to the custom group. */
    public int getPolicyCountForCG(Long customGroupId, String policyType) {
        return ((Number) HostDB.value("SELECT COUNT(DISTINCT p.POLICY_ID) FROM FilterToCustomGroupRel fg JOIN FilterToCollection fc ON fc.FILTER_ID = fg.FILTER_ID"
                + " JOIN Collection c ON c.COLLECTION_ID = fc.COLLECTION_ID JOIN CfgDataToCollection cc ON cc.COLLECTION_ID = c.COLLECTION_ID"
                + " JOIN CFGDataToPolicy cp ON cp.CONFIG_DATA_ID = cc.CONFIG_DATA_ID JOIN Policy p ON p.POLICY_ID = cp.POLICY_ID"
                + " WHERE fg.GROUP_RESOURCE_ID = ? AND p.POLICY_TYPE = ? AND p.IS_DELETED = FALSE AND c.IS_DELETED = FALSE", customGroupId, policyType)).intValue();
    }
}
