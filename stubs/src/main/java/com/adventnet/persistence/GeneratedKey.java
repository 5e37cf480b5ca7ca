// Stand-in for the host's persistence layer: the placeholder a new Row holds in a database-generated
// key column until the row is added. Rows that copy it get the real key when it is known; before
// that it only equals itself.
package com.adventnet.persistence;

import org.json.JSONObject;

public final class GeneratedKey {
    final Row owner;
    final String column;
    private Object value;
    private boolean resolved;

    GeneratedKey(Row owner, String column) {
        this.owner = owner;
        this.column = column;
    }

    public boolean isResolved() {
        return resolved;
    }

    void resolve(Object value) {
        this.value = value;
        this.resolved = true;
    }

    void unresolve() {
        this.value = null;
        this.resolved = false;
    }

    /** The real key of a resolved placeholder; JSONObject.NULL becomes null; other values as they are. */
    public static Object unwrap(Object o) {
        if (o instanceof GeneratedKey && ((GeneratedKey) o).resolved) {
            return ((GeneratedKey) o).value;
        }
        return o == JSONObject.NULL ? null : o;
    }

    @Override
    public String toString() {
        return resolved ? String.valueOf(value) : "<generated " + owner.getTableName() + "." + column + ">";
    }
}
