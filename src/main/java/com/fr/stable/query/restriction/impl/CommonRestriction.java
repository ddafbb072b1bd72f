package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

/**
 * A restriction comparing a column with one value.
 */
public class CommonRestriction extends BaseRestriction {

    private Object columnValue;

    public CommonRestriction(RestrictionType type, String columnName, Object columnValue) {
        super(type, columnName);
        this.columnValue = columnValue;
    }

    @Override
    public Object getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    /**
     * A restriction held as the value (as NOT holds one) is copied too.
     */
    @Override
    public CommonRestriction clone() {
        CommonRestriction cloned = (CommonRestriction) super.clone();
        if (columnValue instanceof Restriction) {
            cloned.columnValue = ((Restriction) columnValue).clone();
        }
        return cloned;
    }
}
