package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

/**
 * Writes a path: exclusive on the path, intention-exclusive on its parents, so that no one reads
 * or writes the path, and no one reads or writes a parent as a whole, meanwhile.
 */
public class RedisRecursiveWriteLock extends AbstractRecursiveModeLock {

    public RedisRecursiveWriteLock(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool, FineRecursiveReadWriteLock.LOCK_MODE_X, "IX");
    }
}
