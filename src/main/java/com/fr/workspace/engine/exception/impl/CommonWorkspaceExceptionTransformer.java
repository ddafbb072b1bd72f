package com.fr.workspace.engine.exception.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Turns what a service call threw on the server into the exception the designer gets: the
 * service's own exception, not the reflection wrapper around it.
 */
public class CommonWorkspaceExceptionTransformer {

    private static final CommonWorkspaceExceptionTransformer INSTANCE = new CommonWorkspaceExceptionTransformer();

    public static CommonWorkspaceExceptionTransformer getInstance() {
        return INSTANCE;
    }

    private CommonWorkspaceExceptionTransformer() {
    }

    public Throwable transform(Throwable throwable) {
        Throwable current = throwable;
        while ((current instanceof InvocationTargetException || current instanceof UndeclaredThrowableException)
                && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
