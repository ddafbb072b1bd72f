package com.fr.workspace.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface that a workspace serves (locally, or to remote callers).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WorkspaceAPI {

    /**
     * Locale key of the text that describes the service.
     */
    String description();
}
