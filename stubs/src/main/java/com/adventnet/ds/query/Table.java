// Stand-in for the host's query API: a table of a query, by name and alias (the alias is the name
// unless given). Names compare case-insensitively.
package com.adventnet.ds.query;

import java.util.Locale;

public class Table {
    private final String tableName;
    private final String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Table) || (o instanceof DerivedTable) != (this instanceof DerivedTable)) {
            return false;
        }
        Table t = (Table) o;
        return tableName.equalsIgnoreCase(t.tableName) && tableAlias.equalsIgnoreCase(t.tableAlias);
    }

    @Override
    public int hashCode() {
        return tableName.toLowerCase(Locale.ROOT).hashCode() * 31 + tableAlias.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
