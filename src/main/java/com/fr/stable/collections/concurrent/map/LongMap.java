package com.fr.stable.collections.concurrent.map;

/**
 * A map keyed by primitive long values.
 */
public interface LongMap<V> {

    /**
     * Returns the value for the key, or null when the key has no entry.
     */
    V get(long key);

    /**
     * Stores the value and returns the one it replaced, or null.
     */
    V put(long key, V value);
}
