// Stand-in for the host's domain utilities: the domains are those of the managed computers.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class SoMADUtil {
    private static final SoMADUtil INSTANCE = new SoMADUtil();

    public static SoMADUtil getInstance() {
        return INSTANCE;
    }

    /** The domains of the managed computers matching the criteria, each as Properties with DOMAIN_NETBIOS_NAME. */
    public List getAllManagedDomains(Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        query.setCriteria(criteria);
        DataObject computers = DataAccess.get(query);
        Set<String> domains = new LinkedHashSet<>();
        for (Iterator rows = computers.getRows("Resource"); rows.hasNext(); ) {
            Object domain = ((Row) rows.next()).get("DOMAIN_NETBIOS_NAME");
            if (domain != null) {
                domains.add(domain.toString());
            }
        }
        List<Properties> domainList = new ArrayList<>();
        for (String domain : domains) {
            Properties domainProps = new Properties();
            domainProps.put("DOMAIN_NETBIOS_NAME", domain);
            domainList.add(domainProps);
        }
        return domainList;
    }

    /** Whether the customer's computers are told apart by a unique value beside name and domain: not on this host. */
    public boolean getUniqueIDStatus(Long customerId) {
        return false;
    }
}
