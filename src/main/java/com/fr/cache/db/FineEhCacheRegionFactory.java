/*
 * Connects Hibernate's second-level cache to Ehcache through one FineCacheManager per factory
 * instance, keyed by a namespace made unique with a static counter. start builds the manager from
 * a wrapped default manager config, registers it with EhCacheFactory and may launch two background
 * loops, one logging cache statistics and one evicting expired entries. Each build*Region call
 * creates a cache in that namespace under a prefixed, lower-cased region name and wraps it in the
 * matching Ehcache region type. stop unregisters and shuts down the manager and interrupts both
 * loops, so regions should be built only between start and stop.
 */
package com.fr.cache.db;

import com.fr.cache.jgroups.DefaultCacheManagerConfig;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.ehcache.EhCacheFactory;
import com.fr.ehcache.cluster.peer.JGroupsCacheManagerPeerProviderFactory;
import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.config.FineCacheManagerConfig;
import com.fr.ehcache.config.GenericCacheManagerConfig;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.cache.RegionFactoryProvider;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.statistics.StatisticsGateway;
import net.sf.ehcache.util.Timestamper;
import org.hibernate.boot.registry.classloading.spi.ClassLoaderService;
import org.hibernate.boot.spi.SessionFactoryOptions;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.ehcache.internal.nonstop.NonstopAccessStrategyFactory;
import org.hibernate.cache.ehcache.internal.regions.EhcacheCollectionRegion;
import org.hibernate.cache.ehcache.internal.regions.EhcacheEntityRegion;
import org.hibernate.cache.ehcache.internal.regions.EhcacheNaturalIdRegion;
import org.hibernate.cache.ehcache.internal.regions.EhcacheQueryResultsRegion;
import org.hibernate.cache.ehcache.internal.regions.EhcacheTimestampsRegion;
import org.hibernate.cache.ehcache.internal.strategy.EhcacheAccessStrategyFactory;
import org.hibernate.cache.ehcache.internal.strategy.EhcacheAccessStrategyFactoryImpl;
import org.hibernate.cache.spi.CacheDataDescription;
import org.hibernate.cache.spi.CollectionRegion;
import org.hibernate.cache.spi.EntityRegion;
import org.hibernate.cache.spi.NaturalIdRegion;
import org.hibernate.cache.spi.QueryResultsRegion;
import org.hibernate.cache.spi.TimestampsRegion;
import org.hibernate.cache.spi.access.AccessType;
import org.hibernate.service.spi.InjectService;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定制region factory, 支持缓存状态上报、定时内存回收及集群
 */
public class FineEhCacheRegionFactory implements RegionFactoryProvider {

    /**
     * Fixed serial version so serialized forms of this class stay compatible across builds.
     */
    private static final long serialVersionUID = -2677522628714214339L;

    /**
     * Null before start and after stop; recycleMemory checks this so a recycle pass that runs
     * after stop does nothing.
     */
    private FineCacheManager manager;

    // 这里先把所有的db缓存都起个固定前缀
    private static final String HIBERNATE_CACHE_PREFIX = "hibernate_cache_";

    // ProtocolStackType=
    private static final String PROTOCOL_STACK_TYPE_PREFIX = "ProtocolStackType=";

    // namespace命名空间，单个缓存用ProtocolStackType.DB_CACHE.getName() + ":" + LOCATION + ":" + SUFFIX_COUNT 区分
    private final String NAMESPACE;

    // 缓存细节配置
    private final FineCacheConfig CACHE_CONFIG;

    // 用作区分namespace的唯一标识
    private static final AtomicInteger SUFFIX_COUNT = new AtomicInteger(0);

    // 报表缓存状态上报的间隔时间，单位：秒, 若<=0，则不启动上报线程
    private final int REPORT_CACHE_STATUS_INTERVAL;

    // 每隔一段时间，回收缓存内存 单位: 秒, 若<=0, 则清理缓存的线程不启动
    private final int RECYCLE_CACHE_MEMORY_INTERVAL;

    /**
     * Handed to both wrapping configs, so the manager and every cache it creates use this loader.
     */
    private final ClassLoader classLoader;

    /**
     * Created only when the report interval is positive; stop interrupts it and clears the
     * reference.
     */
    private Thread reportThread = null;

    // 每隔一段时间进行内存清理
    private Thread recycleThread = null;

    /**
     * Set by start and passed to entity, natural-id and collection regions, so those builders need
     * start to have run first.
     */
    protected SessionFactoryOptions settings;

    public FineEhCacheRegionFactory(String location, Config config, ClassLoader classLoader) {
        // The counter makes each instance distinct even for the same location: two factories built
        // for location "a" end with ":a:0" and ":a:1".
        this.NAMESPACE = ProtocolStackType.DB_CACHE.getName() + ":" + location + ":" + SUFFIX_COUNT.getAndIncrement();
        CACHE_CONFIG = config.getFineCacheConfig();
        REPORT_CACHE_STATUS_INTERVAL = config.getReportCacheStatusInterval();
        RECYCLE_CACHE_MEMORY_INTERVAL = config.getRecycleCacheMemoryInterval();
        this.classLoader = classLoader;
    }

    /**
     * A single strategy factory shared by every region this instance builds; the non-stop wrapper
     * delegates to the standard Ehcache implementation.
     */
    private final EhcacheAccessStrategyFactory accessStrategyFactory =
            new NonstopAccessStrategyFactory(new EhcacheAccessStrategyFactoryImpl());

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(SessionFactoryOptions settings, Properties properties) throws CacheException {
        // Kept for the region builders that take the session factory options.
        this.settings = settings;
        // 每个实例都有唯一的namespace表示
        manager = new FineCacheManager(new NameWrappingCacheManagerConfig(DefaultCacheManagerConfig.getInstance(),
                NAMESPACE, classLoader));
        // The manager is registered with EhCacheFactory here so getCache can create caches under
        // NAMESPACE and stop can remove it by that same name.
        EhCacheFactory.addCacheManager(manager);

        // 要求上报时进行上报
        if (REPORT_CACHE_STATUS_INTERVAL > 0) {
            // Each loop is a plain thread that sleeps before its first pass, so nothing is
            // reported until one full interval after start.
            reportThread = new Thread(new ReportStatusRunnable(manager, REPORT_CACHE_STATUS_INTERVAL));
            reportThread.start();
        }

        // 内存回收在本类中实现
        if (RECYCLE_CACHE_MEMORY_INTERVAL > 0) {
            // The runnable calls back into this factory's recycleMemory rather than holding the
            // manager, so it picks up a nulled manager after stop.
            recycleThread = new Thread(new RecycleMemoryRunnable(this, RECYCLE_CACHE_MEMORY_INTERVAL));
            recycleThread.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        // Unregisters before shutdown, then nulls the field; a second stop call skips this block.
        if (manager != null) {
            EhCacheFactory.removeCacheManager(NAMESPACE);
            manager.shutdown();
            manager = null;
        }

        if (reportThread != null) {
            // Interrupting wakes the loop from its sleep, and the loop returns; a thread that is
            // mid-pass sees the flag at its next sleep and exits there.
            reportThread.interrupt();
            reportThread = null;
        }
        if (recycleThread != null) {
            recycleThread.interrupt();
            recycleThread = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMinimalPutsEnabledByDefault() {
        // Tells Hibernate to favour minimal puts, checking whether an entry is already cached
        // before writing it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long nextTimestamp() {
        // Delegates to Ehcache's Timestamper so region timestamps come from the same clock Ehcache
        // uses.
        return Timestamper.next();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntityRegion buildEntityRegion(String regionName, Properties properties, CacheDataDescription metadata)
            throws CacheException {
        // Each builder obtains its backing Ehcache from getCache, so every region lives in this
        // instance's namespace.
        return new EhcacheEntityRegion(accessStrategyFactory, getCache(regionName), settings, metadata, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NaturalIdRegion buildNaturalIdRegion(String regionName, Properties properties, CacheDataDescription metadata)
            throws CacheException {
        return new EhcacheNaturalIdRegion(accessStrategyFactory, getCache(regionName), settings, metadata, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CollectionRegion buildCollectionRegion(String regionName, Properties properties, CacheDataDescription metadata)
            throws CacheException {
        return new EhcacheCollectionRegion(accessStrategyFactory, getCache(regionName), settings, metadata, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryResultsRegion buildQueryResultsRegion(String regionName, Properties properties) throws CacheException {
        // Query-result and timestamp regions take no session factory options or metadata, only the
        // cache and properties.
        return new EhcacheQueryResultsRegion(accessStrategyFactory, getCache(regionName), properties);
    }

    /**
     * Hibernate injects the class loader service here, but the body ignores it; class loading goes
     * through the loader given to the constructor.
     */
    @InjectService
    public void setClassLoaderService(ClassLoaderService classLoaderService) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimestampsRegion buildTimestampsRegion(String regionName, Properties properties) throws CacheException {
        return new EhcacheTimestampsRegion(accessStrategyFactory, getCache(regionName), properties);
    }

    /**
     * Every region name passes through NameWrappingFineCacheConfig, so the Ehcache cache name
     * differs from the Hibernate region name, and the shared CACHE_CONFIG supplies all other
     * settings.
     */
    private Ehcache getCache(String regionName) throws CacheException {
        FineLoggerFactory.getLogger().info("Using cache: {}.", regionName);
        // 缓存名称统一加前缀
        return EhCacheFactory.createCache(NAMESPACE, new NameWrappingFineCacheConfig(CACHE_CONFIG, regionName, classLoader));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AccessType getDefaultAccessType() {
        // Regions default to read-write access when a mapping does not name a strategy.
        return AccessType.READ_WRITE;
    }

    /**
     * Called periodically by RecycleMemoryRunnable; only expired elements are evicted, and live
     * entries stay in place.
     */
    @Override
    public void recycleMemory() {
        // After stop the manager is null, so a recycle pass that is already running or scheduled
        // returns without touching a shut-down manager.
        if (manager == null) {
            return;
        }
        for (String cacheName : manager.getCacheNames()) {
            manager.getCache(cacheName).evictExpiredElements();
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("Recycle Ehcache memory by name {}.", cacheName);
            }
        }
    }

    // 包装缓存配置，替换名称和classloader
    private static class NameWrappingFineCacheConfig implements FineCacheConfig {

        /**
         * The delegate for every cache setting except the name and class loader, which this
         * wrapper replaces.
         */
        private final FineCacheConfig CACHE_CONFIG;

        private final ClassLoader classLoader;

        private final String NAME;

        public NameWrappingFineCacheConfig(FineCacheConfig cacheConfig, String name, ClassLoader classLoader) {
            this.CACHE_CONFIG = cacheConfig;
            // The name is derived once at construction, so getName always returns the prefixed
            // form.
            this.NAME = beautifyName(name);
            this.classLoader = classLoader;
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public boolean isEternal() {
            return CACHE_CONFIG.isEternal();
        }

        @Override
        public int getTimeToIdleSecond() {
            return CACHE_CONFIG.getTimeToIdleSecond();
        }

        @Override
        public int getTimeToLiveSecond() {
            return CACHE_CONFIG.getTimeToLiveSecond();
        }

        @Override
        public String getMemoryStoreEvictionPolicy() {
            return CACHE_CONFIG.getMemoryStoreEvictionPolicy();
        }

        @Override
        public long getDiskExpiryThreadIntervalSeconds() {
            return CACHE_CONFIG.getDiskExpiryThreadIntervalSeconds();
        }

        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }

        @Override
        public PersistenceConfiguration getPersistenceConfiguration() {
            return CACHE_CONFIG.getPersistenceConfiguration();
        }

        @Override
        public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
            return CACHE_CONFIG.getCacheEventListenerFactoryConfigurations();
        }

        @Override
        public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
            return CACHE_CONFIG.getBootstrapCacheLoaderFactoryConfiguration();
        }

        /**
         * The regex "\\." matches a literal dot; for example "com.fr.User" becomes
         * "hibernate_cache_com_fr_user".
         */
        private String beautifyName(String originName) {
            return HIBERNATE_CACHE_PREFIX + originName.toLowerCase().replaceAll("\\.", "_");
        }

    }

    /**
     * report cache status
     */
    private static class ReportStatusRunnable implements Runnable {

        /**
         * Holds the manager captured at start, so after stop this runnable still refers to the
         * shut-down instance until its thread is interrupted.
         */
        private final FineCacheManager MANAGER;
        private final int INTERVAL_SECOND;

        public ReportStatusRunnable(FineCacheManager cacheManager, int intervalSecond) {
            MANAGER = cacheManager;
            INTERVAL_SECOND = intervalSecond;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // The interval is in seconds and is converted to milliseconds for sleep.
                    Thread.sleep(INTERVAL_SECOND * 1000);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before returning so the thread ends with its
                    // interrupted status set.
                    Thread.currentThread().interrupt();
                    return;
                }
                reportStatus();
            }
        }

        /**
         * Statistics are read for every cache on each pass, but the debug checks mean nothing is
         * logged unless debug logging is enabled.
         */
        private void reportStatus() {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug(">>>>>>>>>>>>>>>>>>>>>>Ehcache status report >>>>>>>>>>>>>>>>>>>");
                FineLoggerFactory.getLogger().debug("Cache manager: {}", MANAGER.getName());
            }

            for (String cacheName : MANAGER.getCacheNames()) {
                // Miss counts are logged in total and split into expired and not-found; the size
                // comes from the same gateway.
                StatisticsGateway statistics = MANAGER.getCache(cacheName).getStatistics();
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("Cache {} -> {} hint, {} miss ({} expired, {} not found), {} size.",
                            cacheName, statistics.cacheHitCount(),
                            statistics.cacheMissCount(),
                            statistics.cacheMissExpiredCount(),
                            statistics.cacheMissNotFoundCount(),
                            statistics.getSize());
                }
            }
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            }
        }

    }

    /**
     * Wraps the default manager config, supplying this instance's namespace as the manager name,
     * the constructor's class loader and cluster-aware peer settings, and delegating the rest.
     */
    private static class NameWrappingCacheManagerConfig extends GenericCacheManagerConfig {

        private final FineCacheManagerConfig CACHE_MANAGER_CONFIG;

        private final String NAME;

        private final ClassLoader classLoader;

        public NameWrappingCacheManagerConfig(FineCacheManagerConfig cacheManagerConfig, String name, ClassLoader classLoader) {
            CACHE_MANAGER_CONFIG = cacheManagerConfig;
            NAME = name;
            this.classLoader = classLoader;
        }

        @Override
        public String getName() {
            return NAME;
        }

        @Override
        public String getDiskStore() {
            // Disk store path and byte limits are read from the DefaultDBCacheConfig singleton on
            // each call rather than from the wrapped config.
            return DefaultDBCacheConfig.getInstance().getDiskStorePath();
        }

        public String getMaxBytesLocalHeap() {
            return DefaultDBCacheConfig.getInstance().getMaxBytesLocalHeap();
        }

        @Override
        public String getMaxBytesLocalDisk() {
            return DefaultDBCacheConfig.getInstance().getMaxBytesLocalDisk();
        }

        @Override
        public ClassLoader getClassloader() {
            return classLoader;
        }

        @Override
        public FineCacheConfig getDefaultCacheConfig() {
            // Default per-cache settings and both listener factories come from the wrapped config
            // unchanged.
            return CACHE_MANAGER_CONFIG.getDefaultCacheConfig();
        }

        @Override
        public FactoryConfiguration getCacheManagerPeerProviderFactory() {
            // In cluster mode the manager gets a JGroups peer provider whose properties string is
            // "ProtocolStackType=" followed by the DB_CACHE enum constant name; outside cluster
            // mode null is returned and no peer provider is configured.
            if (ClusterBridge.isClusterMode()) {
                FactoryConfiguration factoryConfiguration = new FactoryConfiguration();
                factoryConfiguration.setClass(JGroupsCacheManagerPeerProviderFactory.class.getName());
                // This uses the enum constant name(), while the namespace in the constructor uses
                // getName(); the two strings serve different consumers.
                factoryConfiguration.setProperties(PROTOCOL_STACK_TYPE_PREFIX + ProtocolStackType.DB_CACHE.name());

                return factoryConfiguration;
            }

            return null;
        }

        @Override
        public FactoryConfiguration getCacheManagerPeerListenerFactory() {
            return CACHE_MANAGER_CONFIG.getCacheManagerPeerListenerFactory();
        }

        @Override
        public FactoryConfiguration getCacheManagerEventListenerFactory() {
            return CACHE_MANAGER_CONFIG.getCacheManagerEventListenerFactory();
        }

    }

    /**
     * Runs recycleMemory on the factory every interval until interrupted by stop.
     */
    private static class RecycleMemoryRunnable implements Runnable {

        private final FineEhCacheRegionFactory FACTORY;
        private final int INTERVAL_SECOND;

        public RecycleMemoryRunnable(FineEhCacheRegionFactory factory, int intervalSecond) {
            FACTORY = factory;
            INTERVAL_SECOND = intervalSecond;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeps before each pass, so the first eviction happens one full interval
                    // after start.
                    Thread.sleep(INTERVAL_SECOND * 1000);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
                // The debug line is written after every pass, including one that did nothing
                // because the manager was already null.
                FACTORY.recycleMemory();
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("Recycled cache memory.");
                }
            }
        }
    }

    /**
     * Supplies the per-instance settings read once in the constructor: the base cache config
     * shared by every region, plus the two loop intervals in seconds, where zero or a negative
     * value means that loop's thread is never created.
     */
    public interface Config {

        /**
         * 获取默认细节配置
         */
        FineCacheConfig getFineCacheConfig();

        /**
         * 报表缓存状态上报的间隔时间，单位：秒, 若<=0，则不启动上报线程
         */
        int getReportCacheStatusInterval();

        /**
         * 回收缓存memory的间隔时间，单位: 秒, 若<=0, 则不启动回收线程
         */
        int getRecycleCacheMemoryInterval();

    }

}
