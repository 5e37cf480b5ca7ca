// Stand-in for the host's query API: the arithmetic operations of Column.createOperation.
package com.adventnet.ds.query;

public class Operation {
    public enum operationType {
        ADD
    }

    private Operation() {
    }
}
