/*
 * Serves as the store client for Redis cluster configs. It accepts only enabled configs of type
 * "redis_cluster" and returns cluster locks, and it inherits every other factory from
 * StoreCollectionsClient.
 */
package com.fr.collections.cluster.client;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.redis.lock.RedisClusterLock;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisClusterCollectionConfig;

public class StoreClusterCollectionsClient extends StoreCollectionsClient {

    @Override
    public boolean accept(CollectionsConfig config) {
        if ("redis_cluster".equals(config.getType())) {
            RedisClusterCollectionConfig redisClusterConfig = (RedisClusterCollectionConfig) config;
            return redisClusterConfig.isRedisEnable();
        }
        return false;
    }

    @Override
    public FineLock getLock(String name) {
        // Uses the pool that setConfig or envChange installed through init, together with this
        // client.
        return new RedisClusterLock(name, this, getPool());
    }
}
