package com.fr.collections.cluster.params;

/**
 * Options of a cursor scan (HSCAN): how many entries to ask for per round trip.
 */
public class FineScanParams {

    private int count = 10;

    /**
     * A hint to the server, which may give more or fewer entries per batch.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
