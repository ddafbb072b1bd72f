package com.fr.ehcache.config;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;

/**
 * The settings of one cache: its name, expiry, eviction, persistence, listeners and bootstrap.
 */
public interface FineCacheConfig {

    String getName();

    /**
     * Whether the elements never expire; the idle and live times are ignored then.
     */
    boolean isEternal();

    int getTimeToIdleSecond();

    int getTimeToLiveSecond();

    /**
     * The eviction policy name: LRU, LFU or FIFO.
     */
    String getMemoryStoreEvictionPolicy();

    long getDiskExpiryThreadIntervalSeconds();

    /**
     * The loader of the cached classes, or null for the default one.
     */
    ClassLoader getClassLoader();

    PersistenceConfiguration getPersistenceConfiguration();

    CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations();

    /**
     * The loader that fills the cache at its start, or null for none.
     */
    CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration();
}
