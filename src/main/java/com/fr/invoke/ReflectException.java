package com.fr.invoke;

/**
 * A reflective step of {@link Reflect} failed: no such class, method, constructor or field, or the
 * member threw.
 */
public class ReflectException extends RuntimeException {

    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
