package com.fr.interruption;

/**
 * A condition under which a long computation may be interrupted, such as "more than 30000 rows
 * read". It carries the metric of the current call; the counts are kept per kind of condition.
 */
public interface Condition<T> {

    T getMetric();

    void setMetric(T metric);

    /**
     * Whether the metric calls for an interruption (each true answer is counted).
     */
    boolean interrupt();

    long getInterruptTimes();

    /**
     * Counts one check of this kind of condition.
     */
    void incr();

    long getIncrNum();

    /**
     * A condition that is ignored never interrupts.
     */
    boolean ignored();

    ConditionScene getScene();
}
