// Stand-in for the host's query API: the UpdateQuery implementation (a plain holder; QuerySQL
// renders it).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
    private final String tableName;
    private final Map<String, Object[]> updateColumns = new LinkedHashMap<>();
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setUpdateColumn(String columnName, Object value) {
        updateColumns.put(columnName.toLowerCase(Locale.ROOT), new Object[]{columnName, value});
    }

    /** Column name -> new value, in the order they were set. */
    Map<String, Object> getUpdateColumns() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Object[] e : updateColumns.values()) {
            m.put((String) e[0], e[1]);
        }
        return m;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    List<Join> getJoins() {
        return joins;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }
}
