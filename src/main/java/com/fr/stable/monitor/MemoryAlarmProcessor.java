package com.fr.stable.monitor;

import com.fr.interruption.Condition;

/**
 * Interrupts a computation when memory runs low and its condition calls for it.
 */
public interface MemoryAlarmProcessor {

    /**
     * Counts the check; when memory is low and the condition is met, throws a
     * {@link com.fr.restriction.MemoryAlarmException}.
     */
    void interruptIfConditionMet(Condition condition);
}
