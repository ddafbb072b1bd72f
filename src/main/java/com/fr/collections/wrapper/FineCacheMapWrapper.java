package com.fr.collections.wrapper;

import com.fr.collections.api.FineCacheMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a FineCacheMap and passes every call, the expiring puts included, to the held map t.
 */
public class FineCacheMapWrapper<K, V> extends AbstractDelegatingMapWrapper<K, V, FineCacheMap<K, V>> implements FineCacheMap<K, V> {

    public FineCacheMapWrapper(FineCacheMap<K, V> fineCacheMap) {
        super(fineCacheMap, FineCacheMap.class);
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
