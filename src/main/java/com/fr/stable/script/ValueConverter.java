package com.fr.stable.script;

/**
 * Turns the raw result of a formula node into the plain value that functions work with.
 */
public interface ValueConverter {

    Object result2Value(Object result);
}
