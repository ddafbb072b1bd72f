package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * Reads a path: shared on the path, intention-shared on its parents, so that no one writes the
 * path or a parent meanwhile.
 */
public class RedisRecursiveReadLock extends AbstractRecursiveModeLock {

    public RedisRecursiveReadLock(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool, FineRecursiveReadWriteLock.LOCK_MODE_S, "IS");
    }
}
