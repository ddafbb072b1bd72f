package com.fr.stable;

/**
 * Decides whether an object is accepted.
 */
public interface Filter<T> {

    boolean accept(T t);
}
