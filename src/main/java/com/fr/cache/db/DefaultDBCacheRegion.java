/*
 * Supplies an Ehcache region factory for a named database cache region, configured from
 * DefaultDBCacheConfig. create stores the name, and each getRegionFactory call builds a new
 * FineEhCacheRegionFactory with that name, a fresh FineEhCacheConfig and the caller's class
 * loader. The config's getters read the DefaultDBCacheConfig singleton when called, so the first
 * such call loads the properties file. In cluster mode the cache gets a JGroups replicator
 * listener; otherwise it gets none.
 */
package com.fr.cache.db;

import com.fr.cluster.ClusterBridge;
import com.fr.ehcache.cluster.peer.JGroupsCacheReplicatorFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.stable.db.cache.DBCacheRegionProvider;
import com.fr.stable.db.cache.RegionFactoryProvider;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;

public class DefaultDBCacheRegion implements DBCacheRegionProvider {

    /**
     * Region name passed to the factory; the inner cache config reports the fixed name
     * DefaultDBCacheRegion regardless of it.
     */
    private String name;

    public static DefaultDBCacheRegion create(String name) {
        DefaultDBCacheRegion defaultDBCacheRegion = new DefaultDBCacheRegion();
        defaultDBCacheRegion.name = name;
        return defaultDBCacheRegion;
    }

    private DefaultDBCacheRegion() {
    }

    @Override
    public RegionFactoryProvider getRegionFactory(ClassLoader classLoader) {
        return new FineEhCacheRegionFactory(name, new FineEhCacheConfig(), classLoader);
    }

    protected static class FineEhCacheConfig implements FineEhCacheRegionFactory.Config {
        /**
         * One per FineEhCacheConfig; it stores no values and hands the timing, eviction and
         * persistence getters to the singleton at each call.
         */
        private final FineCacheConfig fineCacheConfig =
                new FineCacheConfig() {

            @Override
            public String getName() {
                return "DefaultDBCacheRegion";
            }

            @Override
            public boolean isEternal() {
                return DefaultDBCacheConfig.getInstance().isEternal();
            }

            @Override
            public int getTimeToIdleSecond() {
                return DefaultDBCacheConfig.getInstance().getTimeToIdleSecond();
            }

            @Override
            public int getTimeToLiveSecond() {
                return DefaultDBCacheConfig.getInstance().getTimeToLiveSecond();
            }

            @Override
            public String getMemoryStoreEvictionPolicy() {
                return DefaultDBCacheConfig.getInstance().getMemoryStoreEvictionPolicy();
            }

            @Override
            public long getDiskExpiryThreadIntervalSeconds() {
                return DefaultDBCacheConfig.getInstance().getDiskExpiryThreadIntervalSeconds();
            }

            @Override
            public ClassLoader getClassLoader() {
                // Returns null; getRegionFactory passes its class loader to the factory
                // constructor separately.
                return null;
            }

            @Override
            public PersistenceConfiguration getPersistenceConfiguration() {
                // The strategy comes from the configured persistence type string, NONE by default;
                // synchronous writes are switched on only when configured true, else left at the
                // PersistenceConfiguration default.
                PersistenceConfiguration persistenceConfiguration = new PersistenceConfiguration()
                        .strategy(DefaultDBCacheConfig.getInstance().getPersistenceType());
                if (DefaultDBCacheConfig.getInstance().isPersistenceSynchronousWrites()) {
                    persistenceConfiguration.setSynchronousWrites(true);
                }
                return persistenceConfiguration;
            }

            @Override
            public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations(){
                if (ClusterBridge.isClusterMode()) {
                    // Replication is synchronous (replicateAsynchronously=false) and covers puts,
                    // updates sent as copies, and removals.
                    CacheConfiguration.CacheEventListenerFactoryConfiguration factoryConfiguration =
                            new CacheConfiguration.CacheEventListenerFactoryConfiguration()
                            .className(JGroupsCacheReplicatorFactory.class.getName())
                            .properties("replicateAsynchronously=false, " +
                                    "replicatePuts=true, " +
                                    "replicateUpdates=true, " +
                                    "replicateUpdatesViaCopy=true, " +
                                    "replicateRemovals=true");

                    return new CacheConfiguration.CacheEventListenerFactoryConfiguration[]{factoryConfiguration};
                } else {
                    // Outside cluster mode an empty array, not null, means no listeners.
                    return new CacheConfiguration.CacheEventListenerFactoryConfiguration[0];
                }
            }

            @Override
            public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
                return null;
            }

        };

        @Override
        public FineCacheConfig getFineCacheConfig() {
            return fineCacheConfig;
        }

        /**
         * Both intervals come from the config and are 0 when unset.
         */
        @Override
        public int getReportCacheStatusInterval() {
            return DefaultDBCacheConfig.getInstance().getReportCacheStatusInterval();
        }

        @Override
        public int getRecycleCacheMemoryInterval() {
            return DefaultDBCacheConfig.getInstance().getRecycleCacheMemoryInterval();
        }
    }
}
