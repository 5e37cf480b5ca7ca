// Stand-in for the host's query API: runs a SelectQuery (in the thread's transaction if any) and
// holds its rows in memory.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.sql.SQLException;

public class DMDataSetWrapper {
    private final DataSet dataSet;

    private DMDataSetWrapper(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public static DMDataSetWrapper executeQuery(SelectQuery query) throws QueryConstructionException, SQLException {
        QuerySQL.Statement st = QuerySQL.select(query, false);
        return new DMDataSetWrapper(RelationalAPI.inSession(false, st::executeForDataSet));
    }

    public boolean next() throws SQLException {
        return dataSet.next();
    }

    public Object getValue(String name) throws SQLException {
        return dataSet.getValue(name);
    }
}
