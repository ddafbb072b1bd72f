/*
 * Write half of a Redis read-write lock, kept as a hash under an rw_lock-prefixed key whose mode
 * field reads "write" while held. Acquire, unlock and force-unlock each run a named server script
 * on that key, with the lease in milliseconds and a per-thread lock name ending in ":write". The
 * unlock scripts also get an unlock message and the lock channel name. A null ttl from the acquire
 * script means success; with the default lease the base class's renewal is then scheduled.
 * forceUnlock also signals all waiters of the condition, if one was made.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

public class RedisWriteLock extends RedisLock implements FineLock {


    private static final String RW_LOCK_PREFIX = "rw_lock";
    private volatile Condition condition;


    public RedisWriteLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }


    @Override
    public String getSaveName() {
        return prefixName(keyPrefix, prefixName(RW_LOCK_PREFIX, name));
    }


    protected String getChannelName() {
        return prefixName(getKeyPrefix(), prefixName("redis__rwlock__channel__", getName()));
    }

    @Override
    protected String getLockName(long threadId) {
        // Appending :write gives the write holder a field name different from what the base class
        // produces for the same thread.
        return super.getLockName(threadId) + ":write";
    }

    @Override
    protected Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId) {
        // The lease is stored on every attempt, and doUnlock later passes this stored value; e.g.
        // 30 SECONDS becomes 30000.
        internalLockLeaseTime = unit.toMillis(leaseTime);
        String script = getScriptById("redisWriteLockDoTryLock");
        Object result = eval(encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                Arrays.asList(
                        encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))
        );
        // Null signals the lock was taken; tryLockNoWait treats any non-null value as failure.
        return LONG_CONVERTOR.convert(result, null);
    }


    @Override
    public Boolean doUnlock(long threadId) {
        String script = getScriptById("redisWriteLockDoUnlock");

        Object result = eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), Arrays.asList(
                encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                encodeLongParameter(internalLockLeaseTime),
                encodeString(getLockName(threadId)),
                encodeString(getLockChannelName())));
        return BOOLEAN_CONVERTOR.convert(result, null);
    }


    @Override
    public boolean forceUnlock() {
        // Renewal is cancelled first so the lock key is not extended after the script removes it.
        cancelExpirationRenewal(null);
        String script = getScriptById("redisWriteLockDoForceUnlock");

        boolean result = BOOLEAN_CONVERTOR.convert(eval(encodeString(script), Arrays.asList(encodeString(getSaveName())), Arrays.asList(
                encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                encodeString(getLockChannelName())
        )));

        // Skipped when newCondition was never called; otherwise every waiter is woken after the
        // forced release.
        Optional.ofNullable(condition).ifPresent(Condition::signalAll);

        return result;
    }

    @Override
    public boolean isLocked() {
        // Comparing from the literal side returns false instead of throwing when the mode field is
        // absent.
        return "write".equals(hget(getSaveName(), "mode"));
    }


    @Override
    protected boolean tryLockNoWait(long leaseTime, TimeUnit unit, long threadId) {
        Long ttl;
        // A lease of -1 falls back to the watchdog timeout, and only then is renewal scheduled
        // after a successful acquire.
        if (leaseTime != -1L) {
            ttl = doTryAcquire(leaseTime, unit, threadId);
        } else {
            ttl = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }

        if (ttl == null) {
            //加锁成功
            //需要对过期时间进行续期
            if (leaseTime == -1L) scheduleExpirationRenewal(threadId);
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] try lock success name {}, node {} , thread id {}", getName(), nodeId, threadId);
            }
        }

        return ttl == null;
    }


    @Override
    public Condition newCondition() {
        if (condition == null) {
            synchronized (this) {
                if (condition == null) {
                    // The condition shares this lock's name, so its wait-list keys are derived
                    // from the same name under a lock_condition prefix.
                    condition = new RedisLockCondition(getName(), this, getCollectionsClient(), getPool());
                }
            }
        }
        return condition;
    }
}
