package com.fr.stable.query.restriction;

import com.fr.stable.FCloneable;

import java.util.List;
import java.util.Set;

/**
 * One node of a query's restriction tree.
 */
public interface Restriction extends FCloneable {

    RestrictionType getType();

    /**
     * The property compared, or null for AND, OR and NOT.
     */
    String getColumnName();

    /**
     * The compared value; a SubQuery for INQ and NINQ, the negated restriction for NOT.
     */
    Object getColumnValue();

    /**
     * The values of IN and NIN, otherwise null.
     */
    Set<Object> getColumnValues();

    /**
     * The children of AND and OR, which can be changed; empty for other types.
     */
    List<Restriction> getChildRestrictions();

    /**
     * A deep copy of this node and its children.
     */
    @Override
    Restriction clone();
}
