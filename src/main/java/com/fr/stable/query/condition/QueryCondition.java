package com.fr.stable.query.condition;

import com.fr.stable.FCloneable;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;

import java.util.List;

/**
 * A query: restrictions joined by AND under one root, sort items in order, and optional paging.
 */
public interface QueryCondition extends FCloneable {

    /**
     * Adds a restriction under the root AND; null is ignored.
     */
    QueryCondition addRestriction(Restriction restriction);

    /**
     * The root AND restriction. Its child list can be changed.
     */
    Restriction getRestriction();

    /**
     * True when the root holds at least one restriction.
     */
    boolean isRestrictionValid();

    QueryCondition addSort(String columnName, boolean desc);

    boolean isSortValid();

    List<SortItem> getSortList();

    /**
     * Rows to skip before the first returned row.
     */
    QueryCondition skip(long skip);

    /**
     * The largest number of rows returned; zero or less means no limit.
     */
    QueryCondition count(long count);

    long getSkip();

    long getCount();

    /**
     * True when a row limit or rows to skip are set.
     */
    boolean isCountLimitValid();

    /**
     * A deep copy: restrictions and sort items can be changed without touching this condition.
     */
    @Override
    QueryCondition clone();
}
