/*
 * Bundles the architecture provider, the cache manager and an underlying repository so that
 * resource caching code can reach all three through one object. The Ehcache instance is looked up
 * by the configured cache name on each call rather than held. Invalidation removes one entry while
 * holding a lock on that cache.
 */
package com.fr.io.cache;

import com.fr.ehcache.manager.FineCacheManager;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import net.sf.ehcache.Ehcache;

public class CacheContext {
    private final ResourceArchitectureProvider ARCHITECTURE;
    private final FineCacheManager CACHE_MANAGER;
    private final ResourceRepository SUB;

    public CacheContext(ResourceArchitectureProvider arch,
                        FineCacheManager cacheManager,
                        ResourceRepository sub) {
        this.ARCHITECTURE = arch;
        this.CACHE_MANAGER = cacheManager;
        this.SUB = sub;
    }

    public FineCacheManager getCacheManager() {
        return CACHE_MANAGER;
    }

    /**
     * Delegates to the architecture's monitor check, and any exception it raises propagates to the
     * caller.
     */
    public void refreshCache() throws Exception {
        ARCHITECTURE.getMonitor().check();
    }

    public Ehcache getCache() {
        return getCacheManager().getCache(ResourceCacheConfig.getInstance().getName());
    }

    /**
     * Does nothing when no cache is registered under the configured name.
     */
    public void invalidateCache(ResourceElementKey key, boolean localInvalid) {
        Ehcache cache = getCache();
        if (cache != null) {
            // A key that this node produced itself is left in place when localInvalid is set.
            if (key.fromSelf() && localInvalid) {
                return;
            }

            // Locking the cache object serialises this removal with other code that synchronises
            // on the same instance; the log line is written only when an entry was actually
            // removed.
            synchronized (cache) {
                if (cache.removeQuiet(key)) {
                    FineLoggerFactory.getLogger().info("[Resource] Resource cache of {} is invalidated.", key.getKeyPath());
                }
            }
        }
    }

    public ResourceRepository getSub() {
        return SUB;
    }
}
