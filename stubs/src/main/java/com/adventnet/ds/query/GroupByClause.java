// Stand-in for the host's query API: GROUP BY columns with an optional HAVING criteria.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {
    private final List<Column> columns;
    private final Criteria havingCriteria;

    public GroupByClause(List<Column> columns) {
        this(columns, null);
    }

    public GroupByClause(List<Column> columns, Criteria havingCriteria) {
        this.columns = new ArrayList<>(columns);
        this.havingCriteria = havingCriteria;
    }

    public List<Column> getGroupByColumns() {
        return new ArrayList<>(columns);
    }

    public Criteria getHavingCriteria() {
        return havingCriteria;
    }
}
