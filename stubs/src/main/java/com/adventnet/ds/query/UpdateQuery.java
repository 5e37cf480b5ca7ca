// Stand-in for the host's query API: an UPDATE of one table (optionally restricted through joins)
// setting columns to values or to Column expressions; run with Persistence / DataAccess.update.
package com.adventnet.ds.query;

public interface UpdateQuery {
    String getTableName();

    /** Sets (or replaces) the new value of a column; the value may be a Column expression. */
    void setUpdateColumn(String columnName, Object value);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();
}
