package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Builds the connection pools of a standalone Redis server from the collections' Redis settings.
 */
public class FineJedisStandalonePool {

    private static final FineJedisStandalonePool INSTANCE = new FineJedisStandalonePool();

    public static FineJedisStandalonePool getPool() {
        return INSTANCE;
    }

    /**
     * @return a new pool on the server that config names
     */
    public FineStoreWrapper refresh(RedisCollectionConfig config) {
        GenericObjectPoolConfig<Jedis> poolConfig = new GenericObjectPoolConfig<Jedis>();
        poolConfig.setMaxTotal(config.getMaxConnection());
        poolConfig.setMaxIdle(config.getMaxConnection());
        poolConfig.setJmxEnabled(false);
        String password = StringUtils.isEmpty(config.getPassword()) ? null : config.getPassword();
        final JedisPool pool = new JedisPool(poolConfig, config.getHost(), config.getPort(), config.getTimeout(), password, config.getDatabase());
        return new FineStoreWrapper() {
            @Override
            public FineStore getResource() {
                return new JedisStandaloneStore(pool.getResource());
            }

            @Override
            public void destroy() {
                pool.close();
            }
        };
    }
}
