package com.fr.stable.query.data;

import com.fr.stable.query.restriction.Restriction;

/**
 * A subquery selecting one column of an entity, for IN and NOT IN; the restriction may be null.
 */
public class SubQuery {

    private final DataColumn column;
    private final Class<?> entityClass;
    private final Restriction restriction;

    public SubQuery(DataColumn column, Class<?> entityClass, Restriction restriction) {
        this.column = column;
        this.entityClass = entityClass;
        this.restriction = restriction;
    }

    public DataColumn getColumn() {
        return column;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public Restriction getRestriction() {
        return restriction;
    }
}
