package com.fr.intelli.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link com.fr.intelli.record.Measurable} object whose calls are measured
 * through {@link MonitorInterceptor}: the time always, the SQL and the memory when asked here and
 * enabled in {@link SupervisoryConfig}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Compute {

    /**
     * Whether the SQL that the call ran and its time are measured.
     */
    boolean computeSql() default false;

    /**
     * Whether the memory of the object's measure unit is measured.
     */
    boolean computeMemory() default false;
}
