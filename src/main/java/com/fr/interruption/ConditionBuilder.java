package com.fr.interruption;

/**
 * Creates a new condition for each call of a scene (the metric belongs to one call).
 */
public interface ConditionBuilder<T> {

    Condition<T> create();
}
