package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A restriction on one column.
 */
public abstract class BaseRestriction implements Restriction {

    private final RestrictionType type;
    private String columnName;

    protected BaseRestriction(RestrictionType type, String columnName) {
        this.type = type;
        this.columnName = columnName;
    }

    @Override
    public RestrictionType getType() {
        return type;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public Object getColumnValue() {
        return null;
    }

    @Override
    public Set<Object> getColumnValues() {
        return null;
    }

    @Override
    public List<Restriction> getChildRestrictions() {
        return Collections.emptyList();
    }

    @Override
    public BaseRestriction clone() {
        try {
            return (BaseRestriction) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
