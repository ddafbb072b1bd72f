package com.fr.plugin.solution.closeable;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Values built from what plugins contribute, each kept under the contributed object it was built
 * from, so that removing that object removes the value.
 */
public class CompatibleInjectionContainer<T> {

    private final Map<Object, T> content = new LinkedHashMap<Object, T>();

    /**
     * Keeps the value under the object; a value already kept under it is replaced.
     */
    public synchronized void put(Object owner, T value) {
        content.put(owner, value);
    }

    public synchronized void remove(Object owner) {
        content.remove(owner);
    }

    /**
     * A copy of the values, in the order they were first put.
     */
    public synchronized Set<T> getSet() {
        return new LinkedHashSet<T>(content.values());
    }
}
