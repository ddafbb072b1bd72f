package com.fr.ehcache;

import com.fr.ehcache.config.FineCacheConfig;
import com.fr.ehcache.manager.FineCacheManager;
import net.sf.ehcache.Ehcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache managers of the program by name (their namespace), and the caches made in them.
 */
public class EhCacheFactory {

    private static final Map<String, FineCacheManager> MANAGERS = new ConcurrentHashMap<String, FineCacheManager>();

    private EhCacheFactory() {
    }

    public static void addCacheManager(FineCacheManager manager) {
        MANAGERS.put(manager.getName(), manager);
    }

    public static void removeCacheManager(String namespace) {
        MANAGERS.remove(namespace);
    }

    /**
     * The cache of the config's name in the manager of the namespace, made when it is missing.
     *
     * @throws IllegalStateException when no manager has that namespace
     */
    public static Ehcache createCache(String namespace, FineCacheConfig config) {
        FineCacheManager manager = MANAGERS.get(namespace);
        if (manager == null) {
            throw new IllegalStateException("No cache manager of namespace " + namespace);
        }
        return manager.addCacheIfAbsent(config);
    }
}
