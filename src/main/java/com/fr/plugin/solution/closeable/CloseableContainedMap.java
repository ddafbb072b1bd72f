package com.fr.plugin.solution.closeable;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of objects that plugins contribute, held in a new instance of the given map class.
 */
public class CloseableContainedMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> content;

    /**
     * @param mapClass a map class with a public no-argument constructor
     */
    @SuppressWarnings("unchecked")
    public CloseableContainedMap(Class<? extends Map> mapClass) {
        try {
            this.content = mapClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create a map of " + mapClass.getName(), e);
        }
    }

    @Override
    public V put(K key, V value) {
        return content.put(key, value);
    }

    @Override
    public V get(Object key) {
        return content.get(key);
    }

    @Override
    public V remove(Object key) {
        return content.remove(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return content.containsKey(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return content.entrySet();
    }
}
