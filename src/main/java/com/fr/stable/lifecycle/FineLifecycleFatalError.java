package com.fr.stable.lifecycle;

/**
 * The fatal start failure raised by the core modules (FineDB, state service, resource
 * repository).
 */
public class FineLifecycleFatalError extends LifecycleFatalError {

    private static final long serialVersionUID = 1L;

    public FineLifecycleFatalError(String message, ErrorType errorType) {
        super(message, errorType);
    }
}
