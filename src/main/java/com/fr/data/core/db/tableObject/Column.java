package com.fr.data.core.db.tableObject;

/**
 * A column of a table to create: name, SQL type ({@link java.sql.Types}), size, default value and
 * whether it may be null, is the primary key or numbers itself.
 */
public class Column {

    private final String name;
    private final int type;
    private final ColumnSize size;
    private final Object defaultValue;
    private final boolean isNull;
    private final boolean primary;
    private final boolean selfIncrease;

    public Column(String name, int type, ColumnSize size, Object defaultValue, boolean isNull, boolean primary, boolean selfIncrease) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.defaultValue = defaultValue;
        this.isNull = isNull;
        this.primary = primary;
        this.selfIncrease = selfIncrease;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getSize() {
        return size;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isSelfIncrease() {
        return selfIncrease;
    }
}
