package com.fr.io.cache;

import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.config.GenericCacheManagerConfig;
import com.fr.ehcache.manager.FineCacheManager;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.arch.ArchLayer;
import com.fr.io.base.arch.DiffElement;
import com.fr.io.base.arch.ModificationEvent;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.ComponentLayer;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.cache.repository.EhCacheRepositoryFactory;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.repository.ResourceRepository;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;

/**
 * The resource cache layer: a cache of file contents in its own cache manager, and, while the
 * layer is active, a cache repository (made by {@link EhCacheRepositoryFactory} over the
 * repository in service) that serves the resources in its place. Files changed outside the
 * program, as the architecture's watcher reports them, are dropped from the cache.
 */
public class CacheLayer implements ComponentLayer<CacheContext> {

    /**
     * The name the cache repository serves under.
     */
    static final String CACHE_REPO_NAME = "RESOURCE_CACHE";

    private final ArchLayer archLayer;
    private CacheContext context;

    private final Listener<DiffElement> modificationListener = new Listener<DiffElement>() {
        @Override
        public void on(Event event, DiffElement element) {
            CacheContext current = context;
            if (current != null) {
                current.invalidateCache(ResourceElementKey.create(element.getPath()), false);
            }
        }
    };

    public CacheLayer(ArchLayer archLayer) {
        this.archLayer = archLayer;
    }

    @Override
    public void construct() {
        ResourceRepository sub = ResourceModuleContext.getRealCurrentRepo();
        FineCacheManager manager = new FineCacheManager(new GenericCacheManagerConfig("ResourceCacheManager"));
        manager.addCacheIfAbsent(new ResourceCacheSettings(ResourceCacheConfig.getInstance().getName()));
        context = new CacheContext(archLayer.getArchitecture(), manager, sub);
        EventDispatcher.listen(ModificationEvent.CREATED, modificationListener);
        EventDispatcher.listen(ModificationEvent.UPDATED, modificationListener);
        EventDispatcher.listen(ModificationEvent.DELETED, modificationListener);
    }

    /**
     * Installs the cache repository and puts it in service for now, without storing it as the
     * repository of the module.
     */
    @Override
    public void activate() {
        if (ResourceModuleContext.getFactory(EhCacheRepositoryFactory.getInstance().getIdentity()) == null) {
            ResourceModuleContext.addFactory(EhCacheRepositoryFactory.getInstance());
        }
        try {
            ProfileFactory.create(EhCacheRepositoryFactory.getInstance().getIdentity(), CACHE_REPO_NAME,
                    context.getSub().getWorkRoot()).install().apply(RepositoryApplyPolicy.DISPOSABLE);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Takes the cache repository out of service: the stored repository serves again.
     */
    @Override
    public void passive() {
        try {
            ResourceModuleManager.getInstance().discard(CACHE_REPO_NAME);
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void destruct() {
        EventDispatcher.stopListen(modificationListener);
        ResourceModuleManager.getInstance().uninstall(CACHE_REPO_NAME);
        if (context != null) {
            context.getCacheManager().shutdown();
        }
    }

    @Override
    public CacheContext entrance() {
        return context;
    }

    /**
     * Resources stay in the cache until they change; nothing is written to disk.
     */
    private static class ResourceCacheSettings implements FineCacheConfig {

        private final String name;

        ResourceCacheSettings(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isEternal() {
            return true;
        }

        @Override
        public int getTimeToIdleSecond() {
            return 0;
        }

        @Override
        public int getTimeToLiveSecond() {
            return 0;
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
    }
}
