// Stand-in for the host's interface of one configuration type's data (e.g. "BITLOCKER"): it reads the
// REST details and adds its rows to the collection's data object.
package com.me.dc.configuration.core;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

public interface Configuration {
    void setConfigProps(LinkedHashMap configHash, Properties configProps) throws DCAPIException;

    DataObject getDataObject(Configuration[] configArray, DataObject configDO) throws SyMException, DataAccessException;

    ArrayList populateConfigDetails(DataObject configDO) throws SyMException;
}
