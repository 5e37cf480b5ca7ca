// Stand-in for the host's query API: the SelectQuery implementation (a plain holder; QuerySQL
// renders it).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table baseTable;
    private final List<Join> joins = new ArrayList<>();
    private final List<Column> selectColumns = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupByClause;
    private Range range;
    private boolean distinct;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    /** Removes every select column equal to the given one (same table and column, alias ignored). */
    @Override
    public void removeSelectColumn(Column column) {
        selectColumns.removeIf(c -> c.equals(column));
    }

    @Override
    public List<Column> getSelectColumns() {
        return new ArrayList<>(selectColumns);
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addSortColumn(SortColumn sortColumn, int index) {
        sortColumns.add(Math.max(0, Math.min(index, sortColumns.size())), sortColumn);
    }

    @Override
    public void addSortColumns(List<SortColumn> sortColumns) {
        this.sortColumns.addAll(sortColumns);
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return new ArrayList<>(sortColumns);
    }

    @Override
    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }

    GroupByClause getGroupByClause() {
        return groupByClause;
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    Range getRange() {
        return range;
    }

    @Override
    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    boolean isDistinct() {
        return distinct;
    }

    Table getBaseTable() {
        return baseTable;
    }

    List<Join> getJoins() {
        return joins;
    }

    @Override
    public List<Table> getTableList() {
        List<Table> tables = new ArrayList<>();
        addTable(tables, baseTable);
        for (Join join : joins) {
            addTable(tables, join.getBaseTable());
            addTable(tables, join.getReferencedTable());
        }
        return tables;
    }

    private static void addTable(List<Table> tables, Table t) {
        if (!(t instanceof DerivedTable) && !tables.contains(t)) {
            tables.add(t);
        }
    }

    @Override
    public List<DerivedTable> getDerivedTables() {
        List<DerivedTable> tables = new ArrayList<>();
        if (baseTable instanceof DerivedTable) {
            tables.add((DerivedTable) baseTable);
        }
        for (Join join : joins) {
            for (Table t : new Table[]{join.getBaseTable(), join.getReferencedTable()}) {
                if (t instanceof DerivedTable && !tables.contains(t)) {
                    tables.add((DerivedTable) t);
                }
            }
        }
        return tables;
    }

    @Override
    public String toString() {
        try {
            return QuerySQL.select(this, false).getSQL();
        } catch (QueryConstructionException | RuntimeException e) {
            return "SelectQuery on " + baseTable + " (" + e.getMessage() + ")";
        }
    }
}
