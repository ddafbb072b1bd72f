package com.fr.stable.query.sort;

import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.PlainColumn;

/**
 * One key of a query's order.
 */
public class SortItem {

    private Column column;
    private final boolean desc;

    public SortItem(Column column, boolean desc) {
        this.column = column;
        this.desc = desc;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    /**
     * The name of the sorted property.
     */
    public String getColumnName() {
        PlainColumn plain = column.unWrapColumn(PlainColumn.KEY);
        return plain == null ? null : plain.getName();
    }

    public boolean isDesc() {
        return desc;
    }
}
