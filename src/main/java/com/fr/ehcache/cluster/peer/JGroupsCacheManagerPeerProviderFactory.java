package com.fr.ehcache.cluster.peer;

import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.distribution.CacheManagerPeerProvider;
import net.sf.ehcache.distribution.CacheManagerPeerProviderFactory;

import java.util.Properties;

/**
 * Loaded by Ehcache by name: makes the peer provider that replicates the caches of a manager to
 * the other nodes over a JGroups channel of the stack its "ProtocolStackType" property names.
 */
public class JGroupsCacheManagerPeerProviderFactory extends CacheManagerPeerProviderFactory {

    private static final String PROTOCOL_STACK_TYPE = "ProtocolStackType";

    @Override
    public CacheManagerPeerProvider createCachePeerProvider(CacheManager cacheManager, Properties properties) {
        String type = properties == null ? null : properties.getProperty(PROTOCOL_STACK_TYPE);
        ProtocolStackType stackType = type == null ? ProtocolStackType.DB_CACHE : ProtocolStackType.valueOf(type.trim());
        return new JGroupsCacheManagerPeerProvider(cacheManager, stackType);
    }
}
