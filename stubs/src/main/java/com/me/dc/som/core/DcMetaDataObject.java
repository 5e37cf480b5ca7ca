// Stand-in for the host's request to regenerate the agents' meta data of some domains.
package com.me.dc.som.core;

import java.util.Set;

public class DcMetaDataObject {
    public final Long customerID;
    public final Set<String> domains;
    public final String[] metaDataKeys;
    public final String moduleName;

    public DcMetaDataObject(Long customerID, Set<String> domains, boolean isGlobal, boolean isForce, String[] metaDataKeys, String moduleName) {
        this.customerID = customerID;
        this.domains = domains;
        this.metaDataKeys = metaDataKeys;
        this.moduleName = moduleName;
    }
}
