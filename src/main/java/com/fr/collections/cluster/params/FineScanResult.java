package com.fr.collections.cluster.params;

import java.util.List;

/**
 * One batch of a cursor scan. The scan is complete when the cursor comes back as "0".
 */
public class FineScanResult<T> {

    private final String cursor;
    private final List<T> result;

    public FineScanResult(String cursor, List<T> result) {
        this.cursor = cursor;
        this.result = result;
    }

    public String getCursor() {
        return cursor;
    }

    public List<T> getResult() {
        return result;
    }
}
