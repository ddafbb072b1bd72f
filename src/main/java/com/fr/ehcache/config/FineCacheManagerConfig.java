package com.fr.ehcache.config;

import net.sf.ehcache.config.FactoryConfiguration;

/**
 * The settings of a cache manager: its name, stores, sizes, the defaults of its caches and the
 * factories of its peers (for replication in a cluster) and listeners.
 */
public interface FineCacheManagerConfig {

    /**
     * The name of the manager, unique in the JVM.
     */
    String getName();

    /**
     * The folder of the disk store, or empty for none.
     */
    String getDiskStore();

    /**
     * The heap all caches of the manager may take together, such as "256M"; empty for no limit.
     */
    String getMaxBytesLocalHeap();

    /**
     * The disk all caches of the manager may take together, such as "10G"; empty for no limit.
     */
    String getMaxBytesLocalDisk();

    ClassLoader getClassloader();

    FineCacheConfig getDefaultCacheConfig();

    /**
     * The factory of the peer provider, or null to keep the caches local.
     */
    FactoryConfiguration getCacheManagerPeerProviderFactory();

    /**
     * The factory of the peer listener, or null.
     */
    FactoryConfiguration getCacheManagerPeerListenerFactory();

    /**
     * The factory of the manager's event listener, or null.
     */
    FactoryConfiguration getCacheManagerEventListenerFactory();
}
