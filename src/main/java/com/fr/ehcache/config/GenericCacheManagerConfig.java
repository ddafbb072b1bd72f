package com.fr.ehcache.config;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;

/**
 * A cache manager config with the common defaults: no disk store, 256 MB of heap, local caches
 * only, and caches whose elements live two minutes. Subclasses override what differs.
 */
public class GenericCacheManagerConfig implements FineCacheManagerConfig {

    private static final FineCacheConfig DEFAULT_CACHE_CONFIG = new FineCacheConfig() {

        @Override
        public String getName() {
            return "default";
        }

        @Override
        public boolean isEternal() {
            return false;
        }

        @Override
        public int getTimeToIdleSecond() {
            return 120;
        }

        @Override
        public int getTimeToLiveSecond() {
            return 120;
        }

        @Override
        public String getMemoryStoreEvictionPolicy() {
            return "LRU";
        }

        @Override
        public long getDiskExpiryThreadIntervalSeconds() {
            return 120;
        }

        @Override
        public ClassLoader getClassLoader() {
            return null;
        }

        @Override
        public PersistenceConfiguration getPersistenceConfiguration() {
            return new PersistenceConfiguration().strategy(PersistenceConfiguration.Strategy.NONE);
        }

        @Override
        public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
            return new CacheConfiguration.CacheEventListenerFactoryConfiguration[0];
        }

        @Override
        public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
            return null;
        }
    };

    private final String name;

    public GenericCacheManagerConfig() {
        this("");
    }

    public GenericCacheManagerConfig(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDiskStore() {
        return "";
    }

    @Override
    public String getMaxBytesLocalHeap() {
        return "256M";
    }

    @Override
    public String getMaxBytesLocalDisk() {
        return "";
    }

    @Override
    public ClassLoader getClassloader() {
        return GenericCacheManagerConfig.class.getClassLoader();
    }

    @Override
    public FineCacheConfig getDefaultCacheConfig() {
        return DEFAULT_CACHE_CONFIG;
    }

    @Override
    public FactoryConfiguration getCacheManagerPeerProviderFactory() {
        return null;
    }

    @Override
    public FactoryConfiguration getCacheManagerPeerListenerFactory() {
        return null;
    }

    @Override
    public FactoryConfiguration getCacheManagerEventListenerFactory() {
        return null;
    }
}
