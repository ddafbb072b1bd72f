package com.fr.data.dao;

/**
 * A unique constraint over columns of a table.
 */
public class UniqueKey {

    private final String[] columnNames;

    public UniqueKey(String... columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}
