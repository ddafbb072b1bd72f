package com.fr.ehcache.cluster.peer;

import net.sf.ehcache.event.CacheEventListener;
import net.sf.ehcache.event.CacheEventListenerFactory;

import java.util.Properties;

/**
 * Loaded by Ehcache by name: makes the listener that sends the changes of a cache to the other
 * nodes, as its properties ask (replicatePuts, replicateUpdates, replicateUpdatesViaCopy,
 * replicateRemovals; all true by default).
 */
public class JGroupsCacheReplicatorFactory extends CacheEventListenerFactory {

    @Override
    public CacheEventListener createCacheEventListener(Properties properties) {
        return new JGroupsCacheReplicator(flag(properties, "replicatePuts"), flag(properties, "replicateUpdates"),
                flag(properties, "replicateUpdatesViaCopy"), flag(properties, "replicateRemovals"));
    }

    private static boolean flag(Properties properties, String name) {
        String value = properties == null ? null : properties.getProperty(name);
        return value == null || Boolean.parseBoolean(value.trim());
    }
}
