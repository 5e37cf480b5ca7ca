// Stand-in for the host's query API: a DELETE from one table, optionally restricted through joins;
// run with Persistence / DataAccess.delete.
package com.adventnet.ds.query;

public interface DeleteQuery {
    String getTableName();

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();
}
