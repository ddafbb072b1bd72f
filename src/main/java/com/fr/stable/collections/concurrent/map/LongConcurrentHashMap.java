package com.fr.stable.collections.concurrent.map;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe LongMap backed by a ConcurrentHashMap. Null values are not allowed.
 */
public class LongConcurrentHashMap<V> implements LongMap<V>, Serializable {

    private static final long serialVersionUID = 1L;

    private final ConcurrentHashMap<Long, V> map;

    public LongConcurrentHashMap(int initialCapacity) {
        this.map = new ConcurrentHashMap<Long, V>(initialCapacity);
    }

    @Override
    public V get(long key) {
        return map.get(key);
    }

    @Override
    public V put(long key, V value) {
        return map.put(key, value);
    }
}
