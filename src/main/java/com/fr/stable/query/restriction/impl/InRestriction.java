package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * IN or NIN over a set of values, kept in the given order.
 */
public class InRestriction extends BaseRestriction {

    private Set<Object> columnValues;

    public InRestriction(RestrictionType type, String columnName, Set<?> columnValues) {
        super(type, columnName);
        this.columnValues = columnValues == null ? null : new LinkedHashSet<Object>(columnValues);
    }

    @Override
    public Set<Object> getColumnValues() {
        return columnValues;
    }

    @Override
    public InRestriction clone() {
        InRestriction cloned = (InRestriction) super.clone();
        if (columnValues != null) {
            cloned.columnValues = new LinkedHashSet<Object>(columnValues);
        }
        return cloned;
    }
}
