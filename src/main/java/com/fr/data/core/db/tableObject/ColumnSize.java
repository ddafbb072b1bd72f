package com.fr.data.core.db.tableObject;

/**
 * The size of a column: its length, or its precision and scale.
 */
public class ColumnSize {

    private final int size;
    private final int scale;

    public ColumnSize(int size) {
        this(size, -1);
    }

    public ColumnSize(int size, int scale) {
        this.size = size;
        this.scale = scale;
    }

    public int getSize() {
        return size;
    }

    /**
     * @return the scale, or -1 when the size has none
     */
    public int getScale() {
        return scale;
    }
}
