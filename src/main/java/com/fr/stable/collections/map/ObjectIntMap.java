package com.fr.stable.collections.map;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map from objects to int values. The methods are synchronized.
 */
public class ObjectIntMap<K> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<K, Integer> map = new HashMap<K, Integer>();

    public ObjectIntMap() {
    }

    /**
     * Returns the value for the key, or -1 when the key has no entry.
     */
    public synchronized int get(K key) {
        Integer value = map.get(key);
        return value == null ? -1 : value;
    }

    public synchronized void put(K key, int value) {
        map.put(key, value);
    }
}
