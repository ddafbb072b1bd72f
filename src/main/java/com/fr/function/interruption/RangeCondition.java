/*
 * Interrupts only when the inherited Integer metric is strictly above 30000, and reports the
 * shared range scene as its scene.
 */
package com.fr.function.interruption;

import com.fr.interruption.AbstractCondition;
import com.fr.interruption.ConditionScene;

public class RangeCondition extends AbstractCondition<Integer> {

    private static final int RANGE_THRESHOLD = 30000;

    @Override
    public boolean doInterrupt() {
        // The comparison is strict: a metric of 30000 does not interrupt, while 30001 does.
        return metric > RANGE_THRESHOLD;
    }

    @Override
    public ConditionScene getScene() {
        return RangeConditionScene.RANGE;
    }
}
