package com.fr.collections.wrapper;

import com.fr.collections.api.FineCacheMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a FineCacheMap and passes every call, the expiring puts included, to the held map t.
 */
public class FineCacheMapWrapper<K, V> extends AbstractCollectionWrapper<FineCacheMap<K, V>> implements FineCacheMap<K, V> {

    public FineCacheMapWrapper(FineCacheMap<K, V> fineCacheMap) {
        super(fineCacheMap, FineCacheMap.class);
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

    @Override
    public V putIfAbsent(K key, V value) {
        return t.putIfAbsent(key, value);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        return t.put(key, value, ttl, ttlTimeUnit, maxIdle, maxIdleUnit);
    }

    @Override
    public V put(K key, V value, long ttl, long maxIdle) {
        return t.put(key, value, ttl, maxIdle);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return t.put(key, value, ttl, ttlTimeUnit);
    }

    @Override
    public V put(K key, V value, long ttl) {
        return t.put(key, value, ttl);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        return t.putIfAbsent(key, value, ttl, ttlTimeUnit, maxIdle, maxIdleUnit);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, long maxIdle) {
        return t.putIfAbsent(key, value, ttl, maxIdle);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return t.putIfAbsent(key, value, ttl, ttlTimeUnit);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl) {
        return t.putIfAbsent(key, value, ttl);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long ttl, TimeUnit unit) {
        t.putAll(map, ttl, unit);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long ttl) {
        t.putAll(map, ttl);
    }

    @Override
    public long remainTimeToLive(K key) {
        return t.remainTimeToLive(key);
    }

    @Override
    public void destroy() {
        t.destroy();
    }
}
