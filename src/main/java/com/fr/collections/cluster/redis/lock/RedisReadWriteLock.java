package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * A read-write lock kept in one hash: its "mode" field reads "read" or "write", and each holder
 * has a field with its hold count. Readers share it; a writer holds it alone, and may read under
 * its own write lock.
 */
public class RedisReadWriteLock implements FineReadWriteLock {

    private final RedisReadLock readLock;
    private final RedisWriteLock writeLock;

    public RedisReadWriteLock(String name, StoreCollectionsClient client, FineStorePool pool) {
        this.readLock = new RedisReadLock(name, client, pool);
        this.writeLock = new RedisWriteLock(name, client, pool);
    }

    @Override
    public Lock readLock() {
        return readLock;
    }

    @Override
    public Lock writeLock() {
        return writeLock;
    }

    /**
     * The read half; it shares the write lock's key and unlock messages.
     */
    static class RedisReadLock extends RedisWriteLock {

        RedisReadLock(String name, StoreCollectionsClient client, FineStorePool pool) {
            super(name, client, pool);
        }

        @Override
        protected String getLockName(long threadId) {
            return nodeId + ":" + threadId + ":read";
        }

        @Override
        protected Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId) {
            internalLockLeaseTime = unit.toMillis(leaseTime);
            return LONG_CONVERTOR.convert(eval(encodeString(getScriptById("redisReadLockDoTryLock")),
                    Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)),
                            encodeString(super.getLockName(threadId)))), null);
        }

        @Override
        public Boolean doUnlock(long threadId) {
            return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("redisReadLockDoUnlock")),
                    Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeString(getUnLockMessage(com.fr.collections.cluster.pubsub.LockPubSub.unlockMessage)),
                            encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)),
                            encodeString(getLockChannelName()))), null);
        }

        @Override
        public boolean isLocked() {
            return "read".equals(hget(getSaveName(), "mode"));
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }
}
