// Stand-in for the host's query API: a column of a query (table alias + column name, optional
// column alias), or an expression built from one: an aggregate (count, summation, minimum,
// maximum, average, optionally over distinct values), an arithmetic operation, or a CASE
// expression (subclass). setDataType / setType declare the SQL type the value is returned as.
package com.adventnet.ds.query;

import java.sql.Types;
import java.util.Locale;
import java.util.Objects;

/**
 * Each aggregate, operation or distinct call returns a new Column and leaves the receiver
 * unchanged. COUNT drops the declared type, while the other aggregates carry it over for
 * declaredSQLType. Equality ignores case in the table alias and column name, and compares column
 * aliases only for subclasses. hashCode uses the lowercased alias and name plus the function, so
 * columns that are equal hash alike.
 */
public class Column {
    static final String COUNT = "COUNT";
    static final String SUM = "SUM";
    static final String MIN = "MIN";
    static final String MAX = "MAX";
    static final String AVG = "AVG";

    private String tableAlias;
    private String columnName;
    private String columnAlias;
    private String dataType;
    private int type = Types.OTHER;

    String function;              // aggregate over argument
    Column argument;
    boolean distinct;             // DISTINCT argument of an aggregate
    Operation.operationType operation;
    Object leftOperand;
    Object rightOperand;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName);
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /** An arithmetic expression of two operands (columns or values). */
    public static Column createOperation(Operation.operationType operation, Object leftOperand, Object rightOperand) {
        Column c = new Column(null, leftOperand instanceof Column ? ((Column) leftOperand).getColumnName() : "OPERATION");
        c.operation = operation;
        c.leftOperand = leftOperand;
        c.rightOperand = rightOperand;
        return c;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** A java.sql.Types code, e.g. 4 (INTEGER) or -5 (BIGINT). */
    public void setType(int type) {
        this.type = type;
    }

    /** This column over distinct values, for use inside an aggregate. */
    public Column distinct() {
        Column c = copy();
        c.distinct = true;
        return c;
    }

    public Column count() {
        return aggregate(COUNT);
    }

    public Column summation() {
        return aggregate(SUM);
    }

    public Column minimum() {
        return aggregate(MIN);
    }

    public Column maximum() {
        return aggregate(MAX);
    }

    public Column average() {
        return aggregate(AVG);
    }

    private Column aggregate(String fn) {
        Column c = new Column(tableAlias, columnName);
        c.function = fn;
        c.argument = this;
        if (!fn.equals(COUNT)) {
            c.dataType = dataType;
            c.type = type;
        }
        return c;
    }

    private Column copy() {
        Column c = new Column(tableAlias, columnName, columnAlias);
        c.dataType = dataType;
        c.type = type;
        c.function = function;
        c.argument = argument;
        c.distinct = distinct;
        c.operation = operation;
        c.leftOperand = leftOperand;
        c.rightOperand = rightOperand;
        return c;
    }

    /** A plain table column (no aggregate, operation or CASE). */
    boolean isPlain() {
        return function == null && operation == null && !(this instanceof CaseExpression);
    }

    /** The PostgreSQL type declared with setDataType / setType, or null. */
    String declaredSQLType() {
        if (dataType != null) {
            switch (dataType.trim().toUpperCase(Locale.ROOT)) {
                case "INTEGER": case "INT": case "TINYINT": case "SMALLINT":
                    return "int4";
                case "BIGINT":
                    return "int8";
                case "BOOLEAN":
                    return "bool";
                case "CHAR": case "VARCHAR": case "NCHAR": case "SCHAR": case "TEXT":
                    return "text";
                case "DOUBLE": case "FLOAT": case "REAL":
                    return "float8";
                case "DECIMAL": case "NUMERIC":
                    return "numeric";
                default:
                    break;
            }
        }
        switch (type) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                return "int4";
            case Types.BIGINT:
                return "int8";
            case Types.BOOLEAN: case Types.BIT:
                return "bool";
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
                return "text";
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return "float8";
            case Types.DECIMAL: case Types.NUMERIC:
                return "numeric";
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Column) || o.getClass() != getClass()) {
            return false;
        }
        Column c = (Column) o;
        return eq(tableAlias, c.tableAlias) && eq(columnName, c.columnName) && Objects.equals(function, c.function)
                && distinct == c.distinct && Objects.equals(argument, c.argument) && operation == c.operation
                && Objects.equals(leftOperand, c.leftOperand) && Objects.equals(rightOperand, c.rightOperand)
                && (getClass() == Column.class || eq(columnAlias, c.columnAlias));
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableAlias == null ? null : tableAlias.toLowerCase(Locale.ROOT),
                columnName == null ? null : columnName.toLowerCase(Locale.ROOT), function);
    }

    @Override
    public String toString() {
        String s;
        if (function != null) {
            s = function + "(" + argument + ")";
        } else if (operation != null) {
            s = "(" + leftOperand + " " + operation + " " + rightOperand + ")";
        } else {
            s = (distinct ? "DISTINCT " : "") + (tableAlias == null ? "" : tableAlias + ".") + columnName;
        }
        return columnAlias == null ? s : s + " AS " + columnAlias;
    }
}
