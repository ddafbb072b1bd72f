package com.fr.stable.query.data.column;

/**
 * A property of the entity, by name; "*" stands for the whole row.
 */
public class PlainColumn implements Column {

    public static final Class<PlainColumn> KEY = PlainColumn.class;

    private String name;

    public PlainColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isType(Class<? extends Column> key) {
        return key.isInstance(this);
    }

    @Override
    public <T extends Column> T unWrapColumn(Class<T> key) {
        return key.isInstance(this) ? key.cast(this) : null;
    }

    @Override
    public PlainColumn clone() {
        try {
            return (PlainColumn) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
