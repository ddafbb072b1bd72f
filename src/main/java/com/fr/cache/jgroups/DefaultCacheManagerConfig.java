package com.fr.cache.jgroups;

import com.fr.ehcache.config.GenericCacheManagerConfig;

/**
 * The settings of the cache managers of the database caches, before each is given its own name,
 * stores and peers.
 */
public class DefaultCacheManagerConfig extends GenericCacheManagerConfig {

    private static final DefaultCacheManagerConfig INSTANCE = new DefaultCacheManagerConfig();

    private DefaultCacheManagerConfig() {
        super("DefaultCacheManager");
    }

    public static DefaultCacheManagerConfig getInstance() {
        return INSTANCE;
    }
}
