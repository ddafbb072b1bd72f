package com.fr.stable;

/**
 * Checks whether an object may pass.
 */
public interface Validator<T> {

    boolean validate(T t);
}
