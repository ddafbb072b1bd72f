package com.fr.stable.lifecycle;

/**
 * A failure during module start that the whole program cannot go on from. It is an Error, so
 * catch blocks for Exception let it through to the starter.
 */
public class LifecycleFatalError extends Error {

    private static final long serialVersionUID = 1L;

    private final ErrorType errorType;

    public LifecycleFatalError(String message, ErrorType errorType) {
        super(message);
        this.errorType = errorType == null ? ErrorType.DEFAULT : errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
