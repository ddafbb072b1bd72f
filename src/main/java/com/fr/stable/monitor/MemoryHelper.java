package com.fr.stable.monitor;

import com.fr.interruption.Condition;
import com.fr.restriction.MemoryAlarmException;

/**
 * Guards long computations against running out of memory.
 */
public class MemoryHelper {

    /**
     * Memory counts as low when the used heap passes this share of the maximum heap.
     */
    private static final double ALARM_RATIO = 0.85;

    private static final MemoryAlarmProcessor PROCESSOR = new MemoryAlarmProcessor() {
        @Override
        public void interruptIfConditionMet(Condition condition) {
            if (condition == null || condition.ignored()) {
                return;
            }
            condition.incr();
            if (isMemoryLow() && condition.interrupt()) {
                throw new MemoryAlarmException("Memory is low: " + condition.getScene().mark()
                        + " stopped at " + condition.getMetric());
            }
        }
    };

    private MemoryHelper() {
    }

    public static MemoryAlarmProcessor getMemoryAlarmProcessor() {
        return PROCESSOR;
    }

    private static boolean isMemoryLow() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return used > runtime.maxMemory() * ALARM_RATIO;
    }
}
