package com.fr.data.core.db;

import java.io.Serializable;

/**
 * The name, SQL type ({@link java.sql.Types}), type name and size of a column of a query result.
 */
public class ColumnInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String columnName;
    private final int columnType;
    private final String columnTypeName;
    private final int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }
}
