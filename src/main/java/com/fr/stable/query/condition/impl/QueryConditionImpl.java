package com.fr.stable.query.condition.impl;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition made by QueryFactory.
 */
public class QueryConditionImpl implements QueryCondition {

    private Restriction restriction = RestrictionFactory.and();
    private List<SortItem> sortList = new ArrayList<SortItem>();
    private long skip = 0;
    private long count = -1;

    @Override
    public QueryCondition addRestriction(Restriction restriction) {
        if (restriction != null) {
            this.restriction.getChildRestrictions().add(restriction);
        }
        return this;
    }

    @Override
    public Restriction getRestriction() {
        return restriction;
    }

    @Override
    public boolean isRestrictionValid() {
        return !restriction.getChildRestrictions().isEmpty();
    }

    @Override
    public QueryCondition addSort(String columnName, boolean desc) {
        sortList.add(new SortItem(new PlainColumn(columnName), desc));
        return this;
    }

    @Override
    public boolean isSortValid() {
        return !sortList.isEmpty();
    }

    @Override
    public List<SortItem> getSortList() {
        return sortList;
    }

    @Override
    public QueryCondition skip(long skip) {
        this.skip = skip;
        return this;
    }

    @Override
    public QueryCondition count(long count) {
        this.count = count;
        return this;
    }

    @Override
    public long getSkip() {
        return skip;
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public boolean isCountLimitValid() {
        return count > 0 || skip > 0;
    }

    @Override
    public QueryCondition clone() {
        QueryConditionImpl cloned;
        try {
            cloned = (QueryConditionImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        cloned.restriction = restriction.clone();
        cloned.sortList = new ArrayList<SortItem>();
        for (SortItem item : sortList) {
            cloned.sortList.add(new SortItem(item.getColumn().clone(), item.isDesc()));
        }
        return cloned;
    }
}
