package com.fr.intelligence;

/**
 * An unchecked error that carries an error code for the client.
 */
public abstract class IntelligenceRuntimeException extends RuntimeException {

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    /**
     * The code the client shows for this kind of error.
     */
    public abstract String errorCode();
}
