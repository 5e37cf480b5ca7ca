// Stand-in for the host's configuration REST service.
package com.me.dc.configuration.api.v1.service;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import java.util.Hashtable;
import java.util.Map;

public class ConfigServiceCore {
    /** The stored collection as the field map a new configuration request has. */
    public Map getCollectionDetails(Long collectionId, Hashtable configFieldsTable, DCUser user) throws DCAPIException {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
