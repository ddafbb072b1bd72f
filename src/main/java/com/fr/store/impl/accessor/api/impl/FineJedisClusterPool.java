package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.collections.config.redis.RedisClusterNode;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the clients of a Redis cluster from the collections' cluster settings.
 */
public class FineJedisClusterPool {

    private static final int MAX_ATTEMPTS = 5;

    private static final FineJedisClusterPool INSTANCE = new FineJedisClusterPool();

    public static FineJedisClusterPool getPool() {
        return INSTANCE;
    }

    /**
     * @return a new client of the cluster whose nodes config names
     */
    public FineStoreWrapper refresh(RedisClusterCollectionConfig config) {
        Set<HostAndPort> nodes = new HashSet<HostAndPort>();
        for (RedisClusterNode node : config.getNodes()) {
            nodes.add(new HostAndPort(node.getHost(), node.getPort()));
        }
        GenericObjectPoolConfig<Jedis> poolConfig = new GenericObjectPoolConfig<Jedis>();
        poolConfig.setMaxTotal(config.getMaxConnection());
        poolConfig.setMaxIdle(config.getMaxConnection());
        poolConfig.setJmxEnabled(false);
        String password = StringUtils.isEmpty(config.getPassword()) ? null : config.getPassword();
        final JedisCluster cluster = new JedisCluster(nodes, config.getTimeout(), config.getTimeout(), MAX_ATTEMPTS, password, poolConfig);
        return new FineStoreWrapper() {
            @Override
            public FineStore getResource() {
                return new JedisClusterStore(cluster);
            }

            @Override
            public void destroy() {
                cluster.close();
            }
        };
    }
}
