package com.fr.io.cache.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The settings of the resource cache: its mode (none by default) and the name of its cache.
 */
public class ResourceCacheConfig extends DefaultConfiguration {

    private static volatile ResourceCacheConfig instance;

    private Conf<CacheMode> mode = Holders.simple(CacheMode.NONE);

    public static ResourceCacheConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceCacheConfig.class);
        }
        return instance;
    }

    public CacheMode getMode() {
        return mode.get();
    }

    public void setMode(CacheMode mode) {
        this.mode.set(mode);
    }

    /**
     * The name of the cache that holds the resources.
     */
    public String getName() {
        return "resource_cache";
    }
}
