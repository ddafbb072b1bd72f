package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A path lock in one mode: it holds its path in that mode and every parent path in the matching
 * intention mode. The hash of a path has a field "holder:mode" per holder and mode, with its hold
 * count; a holder never waits for its own holds.
 */
abstract class AbstractRecursiveModeLock extends AbstractRecursiveLock {

    private final String mode;
    private final String intentionMode;

    AbstractRecursiveModeLock(String lockName, StoreCollectionsClient client, FineStorePool pool, String mode, String intentionMode) {
        super(lockName, client, pool);
        this.mode = mode;
        this.intentionMode = intentionMode;
    }

    private String getHolder(long threadId) {
        return super.getLockName(threadId);
    }

    @Override
    protected String getLockName(long threadId) {
        return getHolder(threadId) + ":" + mode;
    }

    @Override
    protected Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId) {
        internalLockLeaseTime = unit.toMillis(leaseTime);
        List<byte[]> args = new ArrayList<byte[]>();
        args.add(encodeLongParameter(internalLockLeaseTime));
        args.add(encodeString(getHolder(threadId)));
        args.add(encodeString(mode));
        args.add(encodeString(intentionMode));
        createAllParameter(args);
        return LONG_CONVERTOR.convert(eval(encodeString(getScriptById("redisRecursiveLockDoTryLock")),
                Arrays.asList(encodeString(getSaveName())), args), null);
    }

    @Override
    public Boolean doUnlock(long threadId) {
        List<byte[]> args = new ArrayList<byte[]>();
        args.add(encodeString(getUnLockMessage(LockPubSub.unlockMessage)));
        args.add(encodeLongParameter(internalLockLeaseTime));
        args.add(encodeString(getHolder(threadId)));
        args.add(encodeString(mode));
        args.add(encodeString(intentionMode));
        args.add(encodeString(getLockChannelName()));
        createAllParameterWithChannel(args);
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("redisRecursiveLockDoUnlock")),
                Arrays.asList(encodeString(getSaveName())), args), null);
    }

    @Override
    protected Boolean renewExpirationAsync(long threadId) {
        List<byte[]> args = new ArrayList<byte[]>();
        args.add(encodeLongParameter(internalLockLeaseTime));
        args.add(encodeString(getLockName(threadId)));
        createAllParameter(args);
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("redisRecursiveLockRenewExpiration")),
                Arrays.asList(encodeString(getSaveName())), args), null);
    }
}
