package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineCacheMap;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A RedisMap whose entries can expire. Beside the hash of values, a second hash keeps for each
 * key "expireAt,maxIdle,lastAccess" (milliseconds, 0 for none); the scripts drop an entry once it
 * has expired, when it is read or counted.
 */
public class RedisCacheMap<K, V> extends RedisMap<K, V> implements FineCacheMap<K, V> {

    public RedisCacheMap(String name, StoreCollectionsClient client, RedisCollectionConfig config, FineStorePool pool) {
        super(name, client, config, pool);
    }

    private byte[] getMetaName() {
        return encodeString(suffixName(getSaveName(), "cache_meta"));
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        checkKey(key);
        checkValue(value);
        return cachePut("cacheMapPut", key, value, ttlTimeUnit.toMillis(ttl), maxIdleUnit.toMillis(maxIdle));
    }

    @Override
    public V put(K key, V value, long ttl, long maxIdle) {
        return put(key, value, ttl, TimeUnit.MILLISECONDS, maxIdle, TimeUnit.MILLISECONDS);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return put(key, value, ttl, ttlTimeUnit, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public V put(K key, V value, long ttl) {
        return put(key, value, ttl, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit) {
        checkKey(key);
        checkValue(value);
        return cachePut("cacheMapPutIfAbsent", key, value, ttlTimeUnit.toMillis(ttl), maxIdleUnit.toMillis(maxIdle));
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, long maxIdle) {
        return putIfAbsent(key, value, ttl, TimeUnit.MILLISECONDS, maxIdle, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit) {
        return putIfAbsent(key, value, ttl, ttlTimeUnit, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl) {
        return putIfAbsent(key, value, ttl, TimeUnit.MILLISECONDS);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long ttl, TimeUnit unit) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue(), ttl, unit);
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map, long ttl) {
        putAll(map, ttl, TimeUnit.MILLISECONDS);
    }

    @Override
    protected V putOperation(K key, V value) {
        return cachePut("cacheMapPut", key, value, 0, 0);
    }

    @Override
    protected V putIfAbsentOperation(K key, V value) {
        return cachePut("cacheMapPutIfAbsent", key, value, 0, 0);
    }

    @Override
    protected V getOperation(K key) {
        return decodeMapValue((byte[]) eval(encodeString(getScriptById("cacheMapGet")),
                Arrays.asList(nameBytes, getMetaName()),
                Arrays.asList(encodeMapKey(key), encodeLongParameter(System.currentTimeMillis()))));
    }

    @Override
    protected boolean containsKeyOperation(Object key) {
        return getOperation((K) key) != null;
    }

    @Override
    public int size() {
        purge();
        return super.size();
    }

    @Override
    public Set<K> keySet() {
        purge();
        return super.keySet();
    }

    /**
     * @return the milliseconds left, -1 when the key is absent or expired, Long.MAX_VALUE when it
     * never expires
     */
    @Override
    public long remainTimeToLive(K key) {
        checkKey(key);
        return LONG_CONVERTOR.convert(eval(encodeString(getScriptById("cacheMapRemainTimeToLive")),
                Arrays.asList(nameBytes, getMetaName()),
                Arrays.asList(encodeMapKey(key), encodeLongParameter(System.currentTimeMillis()),
                        encodeLongParameter(Long.MAX_VALUE))));
    }

    @Override
    public void clear() {
        super.clear();
        del(getMetaName());
    }

    @Override
    public void destroy() {
        clear();
    }

    private V cachePut(String scriptId, K key, V value, long ttl, long maxIdle) {
        long now = System.currentTimeMillis();
        return decodeMapValue((byte[]) eval(encodeString(getScriptById(scriptId)),
                Arrays.asList(nameBytes, getMetaName()),
                Arrays.asList(encodeMapKey(key), encodeMapValue(value), encodeLongParameter(ttl > 0 ? now + ttl : 0),
                        encodeLongParameter(maxIdle), encodeLongParameter(now))));
    }

    private void purge() {
        eval(encodeString(getScriptById("cacheMapPurge")),
                Arrays.asList(nameBytes, getMetaName()),
                Arrays.asList(encodeLongParameter(System.currentTimeMillis())));
    }
}
