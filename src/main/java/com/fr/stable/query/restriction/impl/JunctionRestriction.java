package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * AND or OR over child restrictions. Null children are left out.
 */
public class JunctionRestriction implements Restriction {

    private final RestrictionType type;
    private List<Restriction> children = new ArrayList<Restriction>();

    public JunctionRestriction(RestrictionType type, List<Restriction> children) {
        this.type = type;
        for (Restriction child : children) {
            if (child != null) {
                this.children.add(child);
            }
        }
    }

    @Override
    public RestrictionType getType() {
        return type;
    }

    @Override
    public String getColumnName() {
        return null;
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
        return children;
    }

    @Override
    public JunctionRestriction clone() {
        JunctionRestriction cloned;
        try {
            cloned = (JunctionRestriction) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        cloned.children = new ArrayList<Restriction>();
        for (Restriction child : children) {
            cloned.children.add(child.clone());
        }
        return cloned;
    }
}
