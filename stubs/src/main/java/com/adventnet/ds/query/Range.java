// Stand-in for the host's query API: a window of result rows (start is the 0-based offset; a
// count of 0 or less means no limit).
package com.adventnet.ds.query;

public class Range {
    private final int startIndex;
    private final int numOfObjects;

    public Range(int startIndex, int numOfObjects) {
        this.startIndex = startIndex;
        this.numOfObjects = numOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumOfObjects() {
        return numOfObjects;
    }
}
