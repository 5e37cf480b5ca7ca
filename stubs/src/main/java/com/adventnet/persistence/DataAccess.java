// Stand-in for the host's static data access: the same reads and writes as the Persistence service
// (Persistence.getPersistence()), as static methods.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public final class DataAccess {
    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return Persistence.getPersistence().constructDataObject();
    }

    public static DataObject get(SelectQuery query) throws DataAccessException {
        return Persistence.getPersistence().get(query);
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return Persistence.getPersistence().get(tableName, criteria);
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return Persistence.getPersistence().add(dataObject);
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return Persistence.getPersistence().update(query);
    }

    public static int delete(DeleteQuery query) throws DataAccessException {
        return Persistence.getPersistence().delete(query);
    }
}
