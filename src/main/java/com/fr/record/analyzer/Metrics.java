package com.fr.record.analyzer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an {@link EnableMetrics} class whose run time the analyzer logs through
 * {@link TimeInterceptor}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Metrics {

    /**
     * The name logged for the method; empty logs "Class#method".
     */
    String description() default "";
}
