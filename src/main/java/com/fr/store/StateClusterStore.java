package com.fr.store;

import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.store.fun.impl.RedisClusterStateServiceComponent;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.impl.FineJedisClusterPool;

/**
 * The state store on a Redis cluster: the same tables as StateStore, reached through the
 * cluster's client.
 */
public class StateClusterStore extends StateStore {

    public StateClusterStore(String serviceId, int interval) {
        super(serviceId, interval);
    }

    @Override
    public void refresh() {
        FineStorePool.getInstance().setRealClient(FineJedisClusterPool.getPool().refresh(
                (RedisClusterCollectionConfig) new RedisClusterStateServiceComponent().getCollectionsConfig()));
    }
}
