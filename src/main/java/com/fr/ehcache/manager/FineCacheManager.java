package com.fr.ehcache.manager;

import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.stable.StringUtils;
import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;

/**
 * A cache manager built from a {@link FineCacheManagerConfig}; its caches are made from
 * {@link FineCacheConfig}s.
 */
public class FineCacheManager {

    private final CacheManager manager;
    private final ClassLoader classLoader;

    public FineCacheManager(FineCacheManagerConfig config) {
        Configuration configuration = new Configuration().name(config.getName());
        configuration.setUpdateCheck(false);
        if (StringUtils.isNotEmpty(config.getDiskStore())) {
            configuration.diskStore(new DiskStoreConfiguration().path(config.getDiskStore()));
        }
        if (StringUtils.isNotEmpty(config.getMaxBytesLocalHeap())) {
            configuration.setMaxBytesLocalHeap(config.getMaxBytesLocalHeap());
        }
        if (StringUtils.isNotEmpty(config.getMaxBytesLocalDisk())) {
            configuration.setMaxBytesLocalDisk(config.getMaxBytesLocalDisk());
        }
        this.classLoader = config.getClassloader();
        if (classLoader != null) {
            configuration.setClassLoader(classLoader);
        }
        if (config.getDefaultCacheConfig() != null) {
            configuration.setDefaultCacheConfiguration(toConfiguration(config.getDefaultCacheConfig(), classLoader));
        }
        FactoryConfiguration peerProvider = config.getCacheManagerPeerProviderFactory();
        if (peerProvider != null) {
            configuration.addCacheManagerPeerProviderFactory(peerProvider);
        }
        FactoryConfiguration peerListener = config.getCacheManagerPeerListenerFactory();
        if (peerListener != null) {
            configuration.addCacheManagerPeerListenerFactory(peerListener);
        }
        FactoryConfiguration eventListener = config.getCacheManagerEventListenerFactory();
        if (eventListener != null) {
            configuration.addCacheManagerEventListenerFactory(eventListener);
        }
        this.manager = new CacheManager(configuration);
    }

    /**
     * The cache of that name, made from the config when the manager has none yet.
     */
    public synchronized Ehcache addCacheIfAbsent(FineCacheConfig config) {
        Ehcache cache = manager.getEhcache(config.getName());
        if (cache == null) {
            manager.addCache(new Cache(toConfiguration(config, classLoader)));
            cache = manager.getEhcache(config.getName());
        }
        return cache;
    }

    /**
     * @return the cache of that name, or null
     */
    public Ehcache getCache(String name) {
        return manager.getEhcache(name);
    }

    public String[] getCacheNames() {
        return manager.getCacheNames();
    }

    public String getName() {
        return manager.getName();
    }

    public void shutdown() {
        manager.shutdown();
    }

    /**
     * A cache without a loader of its own takes the manager's, as Ehcache requires them to be the
     * same.
     */
    private static CacheConfiguration toConfiguration(FineCacheConfig config, ClassLoader managerLoader) {
        CacheConfiguration configuration = new CacheConfiguration()
                .name(config.getName())
                .eternal(config.isEternal())
                .timeToIdleSeconds(config.getTimeToIdleSecond())
                .timeToLiveSeconds(config.getTimeToLiveSecond())
                .memoryStoreEvictionPolicy(config.getMemoryStoreEvictionPolicy())
                .diskExpiryThreadIntervalSeconds(config.getDiskExpiryThreadIntervalSeconds());
        ClassLoader loader = config.getClassLoader() == null ? managerLoader : config.getClassLoader();
        if (loader != null) {
            configuration.setClassLoader(loader);
        }
        if (config.getPersistenceConfiguration() != null) {
            configuration.persistence(config.getPersistenceConfiguration());
        }
        CacheConfiguration.CacheEventListenerFactoryConfiguration[] listeners = config.getCacheEventListenerFactoryConfigurations();
        if (listeners != null) {
            for (CacheConfiguration.CacheEventListenerFactoryConfiguration listener : listeners) {
                configuration.addCacheEventListenerFactory(listener);
            }
        }
        if (config.getBootstrapCacheLoaderFactoryConfiguration() != null) {
            configuration.addBootstrapCacheLoaderFactory(config.getBootstrapCacheLoaderFactoryConfiguration());
        }
        return configuration;
    }
}
