package com.fr.data.index.hash;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one key of a hash index, in ascending order, with the first value met for it.
 */
public class Entry {

    final List<Integer> row = new ArrayList<Integer>();
    private final Object value;

    public Entry(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void addRow(int rowIndex) {
        row.add(rowIndex);
    }

    public int[] getIndex() {
        int[] rows = new int[row.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row.get(i);
        }
        return rows;
    }
}
