package com.fr.types;

/**
 * Gives a value when it is asked for.
 */
public interface ValueGetter<T> {

    T getValue();
}
