package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * The lock of the "redis_cluster" type. Every key of a lock carries the lock's name as a hash tag,
 * so its scripts run on the one node of that slot, and the unlock messages reach every node of
 * the cluster.
 */
public class RedisClusterLock extends RedisLock {

    public RedisClusterLock(String name, StoreCollectionsClient collectionsClient, FineStorePool storePool) {
        super(name, collectionsClient, storePool);
    }
}
