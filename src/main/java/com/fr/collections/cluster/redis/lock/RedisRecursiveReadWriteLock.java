/*
 * Recursive read-write lock whose read and write halves are created lazily, each as a separate
 * Redis lock object sharing this lock's name, client and pool. promoteLock runs a server script on
 * this lock's save key with the lease time, the caller's lock name and shared parameters. When the
 * script returns null it falls back to a blocking write lock, and it always returns the write
 * half.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class RedisRecursiveReadWriteLock extends AbstractRecursiveLock implements FineRecursiveReadWriteLock {

    private volatile RedisRecursiveReadLock readLock;

    private volatile RedisRecursiveWriteLock writeLock;


    public RedisRecursiveReadWriteLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    public Lock readLock() {
        if (readLock == null) {
            synchronized (this) {
                // Double-checked creation: the volatile field lets other threads see the instance
                // once assigned, and the lock on this makes only one get built.
                if (readLock == null) {
                    readLock = new RedisRecursiveReadLock(name, getCollectionsClient(), getPool());
                }
            }
        }
        return readLock;
    }


    @Override
    public Lock writeLock() {
        if (writeLock == null) {
            synchronized (this) {
                if (writeLock == null) {
                    writeLock = new RedisRecursiveWriteLock(name, getCollectionsClient(), getPool());
                }
            }
        }
        return writeLock;
    }

    @Override
    public String getSaveName() {
        return prefixName(keyPrefix, prefixName("rcs_rw_lock", name));
    }


    @Override
    public Lock promoteLock() {
        Boolean result = promoteLockInner();
        // A null script result means no promotion happened, so the write lock is taken the normal,
        // blocking way.
        if (result == null) {
            writeLock().lock();
        } else {
            // True is logged as a successful promotion and false as the write lock already being
            // held; neither case locks again.
            if (result) {
                FineLoggerFactory.getLogger().info("[Cluster] promote lock success. thread Id: {}", getLockName(Thread.currentThread().getId()));
            } else {
                FineLoggerFactory.getLogger().info("[Cluster] current thread {} has locked write lock before promote the lock.", getLockName(Thread.currentThread().getId()));
            }
        }
        return writeLock();
    }


    private Boolean promoteLockInner() {
        List<byte[]> args = new ArrayList<>();
        args.add(encodeLongParameter(internalLockLeaseTime));
        args.add(encodeString(getLockName(Thread.currentThread().getId())));

        createAllParameter(args);

        String script = getScriptById("redisRecursiveReadWriteLockPromote");

        Object result = eval(encodeString(script), Arrays.asList(
                encodeString(getSaveName())
        ), args);

        // null is the fallback value when the script result gives no boolean, which promoteLock
        // treats as not promoted.
        return BOOLEAN_CONVERTOR.convert(result, null);
    }


}
