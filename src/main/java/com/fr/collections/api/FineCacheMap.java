package com.fr.collections.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Distributed map whose entries can expire. Overloads without a TimeUnit take milliseconds. An
 * entry expires after ttl since it was written, or after maxIdle since it was last accessed.
 */
public interface FineCacheMap<K, V> extends FineMap<K, V>, FineCacheObject, FineCollectionObject {

    /**
     * 存入一个值,并指定ttl过期时间，和最大最大空闲时间
     *
     * @param key         key值
     * @param value       value值
     * @param ttl         过期时间
     * @param ttlTimeUnit 过期时间的时间单位
     * @param maxIdle     最大空闲时间
     * @param maxIdleUnit 最大空闲时间的单位
     */
    V put(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit);

    /**
     * 存入一个值,并指定ttl过期时间，和最大最大空闲时间,ttl时间单位TimeUnit.MILLISECONDS
     *
     * @param key     key值
     * @param value   value值
     * @param ttl     过期时间
     * @param maxIdle 最大空闲时间 TimeUnit.MILLISECONDS
     */
    V put(K key, V value, long ttl, long maxIdle);

    /**
     * 存入一个值,并指定ttl过期时间
     *
     * @param key         key值
     * @param value       value值
     * @param ttl         过期时间
     * @param ttlTimeUnit 过期时间的时间单位
     */
    V put(K key, V value, long ttl, TimeUnit ttlTimeUnit);

    /**
     * 存入一个值,并指定ttl过期时间，ttl时间单位TimeUnit.MILLISECONDS
     *
     * @param key   key值
     * @param value value值
     * @param ttl   过期时间
     */
    V put(K key, V value, long ttl);

    /**
     * 存入一个值,并指定ttl过期时间和最大空闲时间。如果缓存内不存在，则设置。否则不更新
     *
     * @param key         key值
     * @param value       value值
     * @param ttl         过期时间
     * @param ttlTimeUnit 过期时间的时间单位
     * @param maxIdle     最大空闲时间
     * @param maxIdleUnit 最大空闲时间的单位
     */
    V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit, long maxIdle, TimeUnit maxIdleUnit);

    /**
     * 存入一个值,并指定ttl过期时间和最大空闲时间,ttl时间单位TimeUnit.MILLISECONDS。如果缓存内不存在，则设置。否则不更新
     *
     * @param key     key值
     * @param value   value值
     * @param ttl     过期时间
     * @param maxIdle 最大空闲时间
     */
    V putIfAbsent(K key, V value, long ttl, long maxIdle);

    /**
     * 存入一个值,并指定ttl过期时间，如果缓存内不存在，则设置。否则不更新
     *
     * @param key         key值
     * @param value       value值
     * @param ttl         过期时间
     * @param ttlTimeUnit 过期时间的时间单位
     */
    V putIfAbsent(K key, V value, long ttl, TimeUnit ttlTimeUnit);

    /**
     * 存入一个值,并指定ttl过期时间，时间单位TimeUnit.MILLISECONDS，如果缓存内不存在，则设置。否则不更新
     *
     * @param key   key值
     * @param value value值
     * @param ttl   过期时间
     */
    V putIfAbsent(K key, V value, long ttl);
    /**
     * 存入一个map值, 并指定ttl过期时间
     *
     * @param map  map对象
     * @param ttl  过期时间
     * @param unit 过期时间的时间单位
     */
    void putAll(Map<? extends K, ? extends V> map, long ttl, TimeUnit unit);

    /**
     * 存入一个map值, 并指定ttl过期时间，时间单位TimeUnit.MILLISECONDS
     *
     * @param map map对象
     * @param ttl 过期时间
     */
    void putAll(Map<? extends K, ? extends V> map, long ttl);

    /**
     * return the count
     *
     * @return map元素数量
     */
    @Override
    int size();

    /**
     * 获取key的剩余存活时间
     *
     * @param key 键名
     * @return 剩余时间(过期返回-1，Long.MAX_VALUE表示永远有效)
     */
    long remainTimeToLive(K key);

    /**
     * returns key set
     *
     * @return set of all keys
     */
    @Override
    @NotNull
    Set<K> keySet();

    /**
     * 销毁这个对象(不是清空),调用后不可使用
     */
    void destroy();
}
