/*
 * Extends the Redis lock so that a lock named by a slash-separated path also yields keys for every
 * ancestor path. getParentPaths walks the name upward, and the two createAllParameter methods turn
 * each ancestor into an encoded Redis key for callers to append to script arguments. The second
 * method pairs each key with an unlock message for that ancestor's channel. Acquisition reuses the
 * parent's lease and watchdog handling, but the non-waiting attempt runs the acquire script, and
 * conditions are not supported.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * 按路径层级加锁, 加锁时同时处理所有父路径对应的锁
 */
public class AbstractRecursiveLock extends RedisLock {

    /**
     * The watchdog timeout is set as the lease so a value exists before the first acquire; every
     * acquire attempt overwrites it.
     */
    public AbstractRecursiveLock(String lockName, StoreCollectionsClient client, FineStorePool pool) {
        super(lockName, client, pool);

        // 锁租期使用看门狗超时时间
        internalLockLeaseTime = getConfig().getLockWatchdogTimeout();
    }

    @Override
    public String getSaveName() {
        return prefixName(keyPrefix, prefixName("rcs_rw_lock", name));
    }

    @NotNull
    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }

    protected String getParentSaveName(String path) {
        return prefixName(keyPrefix, prefixName("rcs_rw_lock", path));
    }

    @Override
    protected boolean tryLockNoWait(long leaseTime, TimeUnit unit,long threadId) {
        Long result ;
        // Unlike the parent, the non-waiting attempt uses doTryAcquire. Null still means acquired,
        // and watchdog renewal starts only when leaseTime is -1.
        if(leaseTime != -1){
            result = doTryAcquire(leaseTime, unit, threadId );
        }else {
            result = doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }

        if(result == null){
            if (leaseTime == -1) scheduleExpirationRenewal(threadId);

            if(FineLoggerFactory.getLogger().isDebugEnabled()){
                FineLoggerFactory.getLogger().debug("[Cluster] try lock success name {}, node {} , thread id {}", getName(), nodeId, threadId);
            }
        }

        return result == null;
    }

    protected void createAllParameter(List<byte[]> params) {

        // Adds one encoded key per ancestor, nearest first; for the name a/b/c these are the keys
        // for /a/b and then /a.
        for (String path : getParentPaths()) {

            if (StringUtils.isNotEmpty(path)) {
                params.add(encodeString(getParentSaveName(path)));
            }
        }
    }

    protected void createAllParameterWithChannel(List<byte[]> params) {

        for (String path : getParentPaths()) {

            if (StringUtils.isNotEmpty(path)) {
                String parentSaveName = getParentSaveName(path);

                params.add(encodeString(parentSaveName));
                // Each key is followed by the unlock message for that ancestor path, so the list
                // alternates key, message, key, message.
                params.add(encodeString(getUnLockMessage(path, LockPubSub.unlockMessage)));
            }
        }
    }

    private List<String> getParentPaths() {
        String separator = "/";
        // A leading slash is forced so the loop below stops at index 0, and neither the lock's own
        // path nor the root is added. Example: a/b/c becomes /a/b/c, lastIndexOf gives 4 and then
        // 2, which yields /a/b and /a. A name such as /a yields an empty list.
        String path = this.name.startsWith(separator) ? this.name : separator + this.name;
        List<String> paths = new ArrayList<>();

        int i = path.lastIndexOf(separator);
        while (i != 0) {
            path = path.substring(0, i);
            paths.add(path);
            i = path.lastIndexOf(separator);
        }

        return paths;
    }
}
