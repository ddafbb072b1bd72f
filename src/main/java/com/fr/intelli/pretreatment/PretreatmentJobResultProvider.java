/*
 * Looks up a pretreatment job's results by job key and query condition.
 */
package com.fr.intelli.pretreatment;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

public interface PretreatmentJobResultProvider {

    /**
     * Used by LogSearchPretreatmentFactory until another provider is registered; it ignores both
     * arguments and returns a new empty DataList on each call.
     */
    PretreatmentJobResultProvider DEFAULT = new PretreatmentJobResultProvider() {
        @Override
        public DataList<?> getResultByJobKey(PretreatmentJobKey key, QueryCondition condition) {
            return new DataList<Object>();
        }
    };

    DataList<?> getResultByJobKey(PretreatmentJobKey key, QueryCondition condition);
}
