package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.condition.impl.QueryConditionImpl;

/**
 * Creates query conditions.
 */
public class QueryFactory {

    private QueryFactory() {
    }

    /**
     * A new condition with no restriction, no sort and no paging.
     */
    public static QueryCondition create() {
        return new QueryConditionImpl();
    }
}
