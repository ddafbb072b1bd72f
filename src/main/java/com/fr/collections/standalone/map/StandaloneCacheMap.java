package com.fr.collections.standalone.map;

import com.fr.collections.api.FineCacheMap;
import com.fr.collections.standalone.StandaloneObject;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Single-node map whose entries expire ttl after they were written or maxIdle after they were last
 * read; 0 for either means no limit of that kind. Expired entries are dropped when met.
 */
public class StandaloneCacheMap<K, V> extends AbstractMap<K, V> implements FineCacheMap<K, V>, StandaloneObject {

    private final String name;

    private final ConcurrentMap<K, CacheValue<V>> map = new ConcurrentHashMap<>();

    public StandaloneCacheMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static final class CacheValue<V> {

        private final V value;
        private final long expireAt;
        private final long maxIdleMillis;
        private volatile long lastAccess;

        CacheValue(V value, long ttlMillis, long maxIdleMillis) {
            long now = System.currentTimeMillis();
            this.value = value;
            this.expireAt = ttlMillis > 0 ? now + ttlMillis : Long.MAX_VALUE;
            this.maxIdleMillis = maxIdleMillis;
            this.lastAccess = now;
        }

        boolean isExpired(long now) {
            return now > expireAt || (maxIdleMillis > 0 && now > lastAccess + maxIdleMillis);
        }

        long remain(long now) {
            long remain = expireAt == Long.MAX_VALUE ? Long.MAX_VALUE : expireAt - now;
            if (maxIdleMillis > 0) {
                remain = Math.min(remain, lastAccess + maxIdleMillis - now);
            }
            return remain;
        }
    }

    /**
     * The live entry of the key, or null; an expired one is removed.
     */
    private CacheValue<V> live(Object key) {
        CacheValue<V> cacheValue = map.get(key);
        if (cacheValue == null) {
            return null;
        }
        if (cacheValue.isExpired(System.currentTimeMillis())) {
            map.remove(key, cacheValue);
            return null;
        }
        return cacheValue;
    }

    private V valueOf(CacheValue<V> cacheValue) {
        return cacheValue == null ? null : cacheValue.value;
    }

    @Override
    public V get(Object key) {
        CacheValue<V> cacheValue = live(key);
        if (cacheValue != null) {
            cacheValue.lastAccess = System.currentTimeMillis();
        }
        return valueOf(cacheValue);
    }

    @Override
    public boolean containsKey(Object key) {
        return live(key) != null;
    }

    @Override
    public V put(K key, V value) {
        return put(key, value, 0L, 0L);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        return put(key, value, ttlTimeUnit.toMillis(ttl), maxIdleUnit.toMillis(maxIdle));
    }

    @Override
    public V put(K key, V value, long ttl, long maxIdle) {
        V old = valueOf(live(key));
        map.put(key, new CacheValue<>(value, ttl, maxIdle));
        return old;
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return put(key, value, ttlTimeUnit.toMillis(ttl), 0L);
    }

    @Override
    public V put(K key, V value, long ttl) {
        return put(key, value, ttl, 0L);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return putIfAbsent(key, value, 0L, 0L);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        return putIfAbsent(key, value, ttlTimeUnit.toMillis(ttl), maxIdleUnit.toMillis(maxIdle));
    }

    @Override
    public synchronized V putIfAbsent(K key, V value, long ttl, long maxIdle) {
        CacheValue<V> fresh = new CacheValue<>(value, ttl, maxIdle);
        while (true) {
            CacheValue<V> cacheValue = map.putIfAbsent(key, fresh);
            if (cacheValue == null) {
                return null;
            }
            if (!cacheValue.isExpired(System.currentTimeMillis())) {
                return cacheValue.value;
            }
            if (map.replace(key, cacheValue, fresh)) {
                return null;
            }
        }
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return putIfAbsent(key, value, ttlTimeUnit.toMillis(ttl), 0L);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl) {
        return putIfAbsent(key, value, ttl, 0L);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m, long ttl, TimeUnit unit) {
        putAll(m, unit.toMillis(ttl));
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m, long ttl) {
        for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue(), ttl, 0L);
        }
    }

    @Override
    public V remove(Object key) {
        CacheValue<V> cacheValue = map.remove(key);
        return cacheValue == null || cacheValue.isExpired(System.currentTimeMillis()) ? null : cacheValue.value;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public int size() {
        return entrySet().size();
    }

    /**
     * -1 for a missing or expired key, Long.MAX_VALUE for one that never expires.
     */
    @Override
    public long remainTimeToLive(K key) {
        CacheValue<V> cacheValue = live(key);
        return cacheValue == null ? -1L : cacheValue.remain(System.currentTimeMillis());
    }

    @NotNull
    @Override
    public Set<K> keySet() {
        return super.keySet();
    }

    @Override
    public void destroy() {
        map.clear();
    }

    @NotNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                final Iterator<Entry<K, CacheValue<V>>> iterator = map.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    private Entry<K, V> next;
                    private K last;

                    @Override
                    public boolean hasNext() {
                        long now = System.currentTimeMillis();
                        while (next == null && iterator.hasNext()) {
                            Entry<K, CacheValue<V>> entry = iterator.next();
                            if (entry.getValue().isExpired(now)) {
                                map.remove(entry.getKey(), entry.getValue());
                            } else {
                                next = new SimpleImmutableEntry<>(entry.getKey(), entry.getValue().value);
                            }
                        }
                        return next != null;
                    }

                    @Override
                    public Entry<K, V> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        Entry<K, V> result = next;
                        last = result.getKey();
                        next = null;
                        return result;
                    }

                    @Override
                    public void remove() {
                        if (last == null) {
                            throw new IllegalStateException();
                        }
                        map.remove(last);
                        last = null;
                    }
                };
            }

            @Override
            public int size() {
                int size = 0;
                for (Iterator<Entry<K, V>> it = iterator(); it.hasNext(); it.next()) {
                    size++;
                }
                return size;
            }
        };
    }
}
