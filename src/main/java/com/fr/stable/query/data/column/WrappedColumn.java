package com.fr.stable.query.data.column;

/**
 * A column that wraps another one.
 */
public abstract class WrappedColumn implements Column {

    private Column column;

    protected WrappedColumn(Column column) {
        this.column = column;
    }

    public Column getColumn() {
        return column;
    }

    @Override
    public boolean isType(Class<? extends Column> key) {
        return key.isInstance(this) || column.isType(key);
    }

    @Override
    public <T extends Column> T unWrapColumn(Class<T> key) {
        return key.isInstance(this) ? key.cast(this) : column.unWrapColumn(key);
    }

    @Override
    public WrappedColumn clone() {
        WrappedColumn cloned;
        try {
            cloned = (WrappedColumn) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        cloned.column = column.clone();
        return cloned;
    }
}
