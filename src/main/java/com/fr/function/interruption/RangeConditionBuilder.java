/*
 * Builder whose create call returns a new range condition each time, so no condition instance is
 * shared between callers.
 */
package com.fr.function.interruption;

import com.fr.interruption.Condition;
import com.fr.interruption.ConditionBuilder;

public class RangeConditionBuilder implements ConditionBuilder {

    @Override
    public Condition create() {
        return new RangeCondition();
    }
}
