package com.fr.collections.wrapper;

import com.fr.collections.api.FineCollectionObject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the Map methods to the held map t; the cache map wrapper adds the expiring puts.
 *
 * @param <M> the interface the wrapper implements
 */
public abstract class AbstractDelegatingMapWrapper<K, V, M extends Map<K, V>> extends AbstractCollectionWrapper<M> implements Map<K, V> {

    public AbstractDelegatingMapWrapper(M t, Class<? extends FineCollectionObject> interfaceType) {
        super(t, interfaceType);
    }

    @Override
    public int size() {
        return t.size();
    }

    @Override
    public boolean isEmpty() {
        return t.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return t.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return t.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return t.get(key);
    }

    @Override
    public V put(K key, V value) {
        return t.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return t.remove(key);
    }

    @Override
    public void putAll(@NotNull Map<? extends K, ? extends V> m) {
        t.putAll(m);
    }

    @Override
    public void clear() {
        t.clear();
    }

    @Override
    @NotNull
    public Set<K> keySet() {
        return t.keySet();
    }

    @Override
    @NotNull
    public Collection<V> values() {
        return t.values();
    }

    @Override
    @NotNull
    public Set<Entry<K, V>> entrySet() {
        return t.entrySet();
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return t.putIfAbsent(key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return t.remove(key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        return t.replace(key, oldValue, newValue);
    }

    @Override
    public V replace(K key, V value) {
        return t.replace(key, value);
    }
}
