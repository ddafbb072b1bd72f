package com.fr.module;

/**
 * Checks the values added under a key once it is bound with {@code Activator.bindValidator}.
 */
public interface StableKeyValidator<T> {

    /**
     * Rejects a value by throwing; a call that returns accepts it.
     */
    void validate(T value);
}
