/*
 * Gives each tenant its own Guava LoadingCache, built from one shared builder and loader, and
 * forwards every LoadingCache call to the cache of the calling thread's current tenant. The same
 * key in two tenants therefore maps to separate entries, and size, stats and invalidateAll cover
 * only the current tenant. Without a tenant context, the flag chosen at creation decides whether
 * calls use the "default" tenant's cache or throw AbsentTenantContextException.
 */
package com.fr.tenant.util;

import com.fr.tenant.Tenant;
import com.fr.tenant.context.TenantContext;
import com.fr.tenant.context.exception.AbsentTenantContextException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

/**
 * 租户加载缓存
 * <p>逻辑上实现{@link com.google.common.cache.LoadingCache}</p>
 * <p>存储时按租户存储，各个缓存对象分离当前隔离</p>
 *
 */
public class TenantLoadingCache<K, V> implements LoadingCache<K, V> {

    public static <K,V> LoadingCache<K,V> create(CacheBuilder builder,CacheLoader<K,V> loader, boolean useDefaultIfAbsentTenant) {
        return new TenantLoadingCache<>(builder, loader, useDefaultIfAbsentTenant);
    }

    public static <K, V> LoadingCache<K, V> create(CacheLoader<K,V> loader) {
        // The builder has no size or expiry settings, and a missing tenant context makes calls
        // throw.
        return new TenantLoadingCache<>((CacheBuilder) CacheBuilder.newBuilder(), loader, false);
    }

    private final CacheBuilder<K, V> builder;

    private final CacheLoader<K,V> loader;

    /**
     * Maps tenant id to that tenant's cache. Caches are created lazily on first use and are never
     * removed here.
     */
    private Map<String, LoadingCache<K, V>> tenantCaches = new ConcurrentHashMap<>();

    private boolean useDefaultIfAbsentTenant;

    /**
     * Every tenant cache is built from the same builder, so its settings apply per tenant. For
     * example, maximumSize 100 lets each tenant hold up to 100 entries.
     */
    public TenantLoadingCache(CacheBuilder<K, V> builder,CacheLoader<K,V> loader, boolean useDefaultIfAbsentTenant) {
        this.builder = builder;
        this.loader = loader;
        this.useDefaultIfAbsentTenant = useDefaultIfAbsentTenant;
    }

    @Override
    public V get(K key) throws ExecutionException {
        return getCurrent().get(key);
    }

    @Override
    public V getUnchecked(K key) {
        return getCurrent().getUnchecked(key);
    }

    @Override
    public ImmutableMap<K, V> getAll(Iterable<? extends K> iterable) throws ExecutionException {
        return getCurrent().getAll(iterable);
    }

    @Override
    public V apply(K key) {
        return  getCurrent().apply(key);
    }

    @Override
    public void refresh(K key) {
        getCurrent().refresh(key);
    }

    @Override
    public V getIfPresent(Object key) {
        return getCurrent().getIfPresent(key);
    }

    @Override
    public V get(K key, Callable<? extends V> callable) throws ExecutionException {
        return getCurrent().get(key, callable);
    }

    @Override
    public ImmutableMap<K, V> getAllPresent(Iterable<?> iterable) {
        return getCurrent().getAllPresent(iterable);
    }

    @Override
    public void put(K key, V value) {
        getCurrent().put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        getCurrent().putAll(map);
    }

    @Override
    public void invalidate(Object key) {
        getCurrent().invalidate(key);
    }

    @Override
    public void invalidateAll(Iterable<?> iterable) {
        getCurrent().invalidateAll(iterable);
    }

    @Override
    public void invalidateAll() {
        getCurrent().invalidateAll();
    }

    @Override
    public long size() {
        return getCurrent().size();
    }

    @Override
    public CacheStats stats() {
        return getCurrent().stats();
    }

    @Override
    public ConcurrentMap<K, V> asMap() {
        // The view belongs to the cache of the tenant current at call time. It keeps reflecting
        // that cache even if the thread later switches tenant.
        return getCurrent().asMap();
    }

    @Override
    public void cleanUp() {
        getCurrent().cleanUp();
    }

    private LoadingCache<K,V> getCurrent() {
        Tenant current = TenantContext.getCurrent();
        if (current == null) {
            if (useDefaultIfAbsentTenant) {
                // The fallback tenant has id "default", so the lookup below uses the same cache as
                // callers whose context is the default tenant.
                current = new Tenant("default");
            } else {
                throw new AbsentTenantContextException();
            }
        }
        // ConcurrentHashMap.computeIfAbsent is atomic, so concurrent first calls for one tenant id
        // build only one cache.
        return tenantCaches.computeIfAbsent(current.getId(), id -> builder.build(loader));
    }
}
