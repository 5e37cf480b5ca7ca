// Stand-in for the host's query API: a join between a table already in the query and another table
// (or a DerivedTable), on pairs of columns or on a Criteria. Type 2 is INNER, 1 is LEFT OUTER.
package com.adventnet.ds.query;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final Criteria criteria;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(Table.getTable(baseTable), Table.getTable(referencedTable), baseColumns, referencedColumns, joinType);
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this(Table.getTable(baseTable), Table.getTable(referencedTable), criteria, joinType);
    }

    public Join(Table baseTable, Table referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        if (baseColumns == null || referencedColumns == null || baseColumns.length != referencedColumns.length) {
            throw new IllegalArgumentException("Join columns of " + baseTable + " and " + referencedTable + " do not pair up");
        }
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns.clone();
        this.referencedColumns = referencedColumns.clone();
        this.criteria = null;
        this.joinType = checkType(joinType);
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = null;
        this.referencedColumns = null;
        this.criteria = criteria;
        this.joinType = checkType(joinType);
    }

    private static int checkType(int joinType) {
        if (joinType != LEFT_JOIN && joinType != INNER_JOIN) {
            throw new IllegalArgumentException("Unsupported join type " + joinType);
        }
        return joinType;
    }

    public Table getBaseTable() {
        return baseTable;
    }

    public Table getReferencedTable() {
        return referencedTable;
    }

    public int getJoinType() {
        return joinType;
    }

    String[] baseColumns() {
        return baseColumns;
    }

    String[] referencedColumns() {
        return referencedColumns;
    }

    Criteria criteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return (joinType == INNER_JOIN ? "INNER JOIN " : "LEFT JOIN ") + baseTable.getTableAlias() + " -> " + referencedTable;
    }
}
