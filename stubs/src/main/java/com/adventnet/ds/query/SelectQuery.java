// Stand-in for the host's query API: a SELECT built from a base table, joins, select columns,
// criteria, group-by, sort columns, range and distinct; run with RelationalAPI.executeQuery or
// Persistence.get / DataAccess.get.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void removeSelectColumn(Column column);

    /** A copy of the select columns. */
    List<Column> getSelectColumns();

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumn(SortColumn sortColumn, int index);

    void addSortColumns(List<SortColumn> sortColumns);

    List<SortColumn> getSortColumns();

    void setGroupByClause(GroupByClause groupByClause);

    void setRange(Range range);

    void setDistinct(boolean distinct);

    /** The base table and the joined tables (not the derived tables). */
    List<Table> getTableList();

    List<DerivedTable> getDerivedTables();
}
