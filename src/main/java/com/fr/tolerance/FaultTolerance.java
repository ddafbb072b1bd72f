package com.fr.tolerance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose failures the fault tolerance scene of the given mark handles, through
 * {@link FaultToleranceInterceptor}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FaultTolerance {

    /**
     * The mark of the scene, one of the FaultToleranceScene marks.
     */
    String scene() default FaultToleranceScene.DEFAULT_FAULT_TOLERANCE_SCENE_MARK;
}
