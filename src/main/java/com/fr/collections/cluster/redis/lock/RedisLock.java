/*
 * Implements a cluster-wide reentrant lock on Redis: holders are stored as nodeId:threadId fields
 * of a hash under getSaveName. Acquire, unlock, renew and force-unlock each run a Lua script
 * looked up by id. An acquire attempt returns null on success, or otherwise the lock's remaining
 * time. Waiting callers subscribe through LockPubSub and block on the entry's latch until an
 * unlock message arrives or that time passes, then retry. With leaseTime -1 the lease is the
 * configured watchdog timeout, and a timer renews it every third of the lease. These timers are
 * tracked in a static map, so one renewal chain runs per lock name per node.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineLockEvent;
import com.fr.collections.api.FineLockListener;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.HierarchicalChannel;
import com.fr.collections.cluster.pubsub.LockEntry;
import com.fr.collections.cluster.pubsub.LockPubSub;
import com.fr.collections.cluster.redis.RedisObject;
import com.fr.collections.wrapper.lock.FineLockWrapper;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import io.netty.util.Timeout;
import io.netty.util.TimerTask;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * @see com.fr.collections.cluster.redis.RedisObject
 */
public class RedisLock extends RedisObject implements FineLock {

    /**
     * Records which thread started a renewal chain and its pending timer, so
     * cancelExpirationRenewal can match the thread and cancel the timer.
     */
    static class ExpirationEntry {

        private long threadId;
        private Timeout timeout;

        public ExpirationEntry(long threadId, Timeout timeout) {
            this.threadId = threadId;
            this.timeout = timeout;
        }

        public long getThreadId() {
            return threadId;
        }

        public Timeout getTimeout() {
            return timeout;
        }
    }

    /**
     * Lease in milliseconds from the latest acquire attempt; unlock and renewal send this value to
     * their scripts, and the renewal period is a third of it.
     */
    protected long internalLockLeaseTime;

    /**
     * Static, so it is shared by every lock instance in the JVM; it is keyed by entryName, so
     * instances with the same name on this node share one renewal slot.
     */
    private static final ConcurrentMap<String, ExpirationEntry> expirationRenewalMap = new ConcurrentHashMap<String, ExpirationEntry>();
    /**
     * Volatile so the double-checked creation in newCondition publishes a fully built condition.
     */
    private volatile Condition condition;
    

    private HierarchicalChannel lockChannel;

    protected LockPubSub PUBSUB = new LockPubSub();

    /**
     * Node id plus lock name; keys both the pub/sub entry and the renewal map entry.
     */
    final String entryName;


    public RedisLock(String name, StoreCollectionsClient collectionsClient, FineStorePool storePool) {
        super(name, collectionsClient, storePool);

        entryName = nodeId + ":" + name;
        // The shared lock channel supplies the publish name and the message encoding used by the
        // unlock scripts.
        lockChannel = collectionsClient.getLockChannel();
    }

    @Override
    public void lock() {
        // If the thread is interrupted while waiting, the interrupt flag is restored and the
        // method returns without the lock held.
        try {
            lockInterruptibly();
        } catch (InterruptedException e) {
            // 恢复线程中断状态
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        // A lease of -1 selects watchdog mode with automatic renewal.
        lockInterruptibly(-1, null);
    }

    @Override
    public boolean tryLock() {
        // Passing -1 with a null unit works because the -1 branch replaces both with the watchdog
        // timeout in milliseconds.
        return tryLockNoWait(-1, null, Thread.currentThread().getId());
    }

    @Override
    public boolean tryLock(long waitTime, @NotNull TimeUnit unit) throws InterruptedException {
        return tryLock(waitTime, -1, unit);
    }

    @Override
    public void unlock() {

        // 获取线程唯一id
        long threadId = Thread.currentThread().getId();

        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] do unlock {}", getLockName(threadId));
        }

        // Null means this thread holds no field; false means the hold count dropped but the lock
        // is still held; true means the lock was fully released.
        Boolean flag = doUnlock(threadId);

        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] end do unlock {}", getLockName(threadId));
        }


        if(flag == null) {
            throw new IllegalMonitorStateException("[Cluster] attempt to unlock lock, not locked by current thread by node id: "
                    + nodeId + " thread-id: " + threadId);
        }
        // 解锁返回 true
        if (flag) {
            // Only a full release stops the watchdog; passing null cancels this lock name's
            // renewal entry whichever thread started it.
            cancelExpirationRenewal(null);
        }
    }

    @Override
    public Condition newCondition() {

        // Double-checked locking creates one condition per lock instance, lazily.
        if(condition == null) {
            synchronized (this) {
                if(condition == null) {
                    condition = new RedisLockCondition(getName(), this, getCollectionsClient(), getPool());
                }
            }
        }

        return condition;
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit unit)  throws InterruptedException{

        long threadId = Thread.currentThread().getId();

        // 尝试获取锁
        Long ttl = tryAcquire(leaseTime, unit, threadId);

        // 已经获取到锁
        if (ttl == null) {
            return;
        }

        // The first attempt runs before subscribing, so an uncontended lock never touches pub/sub.
        // The loop then tries again before waiting, which covers a release that happened before
        // the subscription.
        subscribe(threadId);

        try {

            while (true) {

                ttl = tryAcquire(leaseTime, unit, threadId);
                // 获取锁成功直接退出
                if (ttl == null) {
                    break;
                }

                // 等待锁过期或解锁消息
                if (ttl >= 0) {
                    // A non-negative ttl bounds the wait, so the loop retries when the lock
                    // expires even if no message arrives; a negative ttl waits only for an unlock
                    // message. These latch waits are interruptible, so InterruptedException
                    // propagates from here.
                    getEntry(threadId).getLatch().tryAcquire(ttl, TimeUnit.MILLISECONDS);
                } else {
                    getEntry(threadId).getLatch().acquire();
                }
            }
        } finally {
            // Runs on success and on interruption, so each subscribe is paired with one
            // unsubscribe.
            unsubscribe(threadId);
        }
    }

    @Override
    public void lock(long leaseTime, TimeUnit unit) {
        try {
            lockInterruptibly(leaseTime, unit);
        } catch (InterruptedException e) {
            // 恢复线程中断状态
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean forceUnlock() {
        // Renewal is cancelled first so the watchdog stops extending the lock before the
        // force-unlock script runs; local condition waiters are signalled afterwards.
        cancelExpirationRenewal(null);

        boolean doForceUnlock = doForceUnlock0();

        if (!doForceUnlock && FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] error force unlock name {}", this.getName());
        }

        // 释放锁的时候释放所有的 condition
        Optional.ofNullable(condition).ifPresent(Condition::signalAll);
        return doForceUnlock;
    }


    @Override
    public boolean isLocked() {
        // The lock counts as held by someone exactly when its key exists.
        return exists(getSaveName());
    }


    @Override
    public boolean isHeldByThread(long threadId) {
        // Holder fields are nodeId:threadId, so the same thread id on another node does not match.
        return hexists(getSaveName(), getLockName(threadId));
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return isHeldByThread(Thread.currentThread().getId());
    }

    @Override
    public int getHoldCount() {
        // Reads this thread's field value and returns it as the hold count.
        return INT_CONVERTOR.convert(hget(getSaveName(), getLockName(Thread.currentThread().getId()))).intValue();
    }

    /**
     * 尝试抢占锁
     * @param leaseTime 租约 -1 代表无期限 watch dog 模式
     * @param unit 租期 单位
     * @param threadId threadId
     * @return null - 代表获得锁  int 代表锁的过期ms
     */
    private Long tryAcquire(long leaseTime, TimeUnit unit,  long threadId) {
        // 获取成功返回 null 失败返回锁的剩余过期时间
        Long ttl = leaseTime != -1 ?
                doTryAcquire(leaseTime, unit, threadId) : doTryAcquire(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);

        // Renewal is scheduled only on success and only in watchdog mode, so an explicit lease is
        // left to expire on its own.
        if (ttl == null) {

            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] try acquire success name {}, node {}, thread id {}",
                        getName(), nodeId, threadId);
            }

            if (leaseTime == -1) scheduleExpirationRenewal(threadId);
        }

        return ttl;

    }

    /**
     * 尝试获取锁
     * @param leaseTime 锁的租约过期时长
     * @param unit 租约单位
     * @param threadId 线程 id
     * @return null - 代表获得锁  int 代表锁的过期ms
     */
    protected Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId) {

        // 保存租约
        internalLockLeaseTime = unit.toMillis(leaseTime);

        // try lock lua 脚本获取锁
        String tryLockLua = getScriptById("redisLockDoTryAcquire");

        // The lease is stored before the script runs; for example, leaseTime 30 with SECONDS
        // becomes 30000 ms. Script arguments are the hash key, the lease and the holder id, and
        // the result is null when acquired or the remaining time otherwise.
        return LONG_CONVERTOR.convert(eval(encodeString(tryLockLua),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeLongParameter(internalLockLeaseTime),
                        encodeString(getLockName(threadId)))), null);

    }


    /**
     * 获取锁占用标识
     * @param threadId 线程id
     * @return nodeId+threadId
     */
    protected String getLockName(long threadId) {
        // Combining node id with thread id keeps holders distinct across nodes, where thread ids
        // can repeat.
        return nodeId + ":" + threadId;
    }

    /**
     * entry name 构成:  nodeId + 锁名
     * @param threadId 线程 id
     * @return 订阅锁 entry
     */
    protected LockEntry getEntry(long threadId) {
        // The lookup uses the entry name only, so all threads of this lock on one node wait on the
        // same latch.
        return PUBSUB.getEntry(getEntryName());
    }


    /**
     * entry name 构成:  nodeId + 锁名
     * @return 订阅锁 entry name
     */
    protected String getEntryName() {
        return entryName;
    }

    /**
     * 订阅解锁数据
     * @param threadId 线程id
     */
    protected void subscribe(long threadId){

        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] subscribe {} , thread id {}",
                    getHierarchicalChannelName(), threadId);
        }

        // The channel name is the lock name itself.
        PUBSUB.subscribe(getCollectionsClient(), getEntryName(), getHierarchicalChannelName());
    }

    /**
     * 取消订阅解锁数据
     * @param threadId 线程id
     */
    protected void unsubscribe(long threadId){

        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] unsubscribe {} , thread id {}",
                    getHierarchicalChannelName(), threadId);
        }

        // Passes the current entry so LockPubSub can release it together with the channel
        // subscription.
        PUBSUB.unsubscribe(getCollectionsClient(), getEntry(threadId), getEntryName(), getHierarchicalChannelName());
    }

    /**
     * 获取channel
     * @return 频道名
     */
    public String getHierarchicalChannelName(){
        return getName();
    }

    /**
     * 获取channel
     * @return 频道名
     */
    protected String getLockChannelName(){
        // Channel that the unlock and force-unlock scripts publish on.
        return lockChannel.getPublishName();
    }

    /**
     * 执行解锁操作
     * @param threadId 线程id
     * @return null - 线程没有合法的标识占有锁 false 计数器-1 true 解锁成功
     */
    public Boolean doUnlock(long threadId) {

        String unLockLua = getScriptById("redisLockDoUnlock");

        try {
            // Script arguments are the unlock message, the lease in ms, the holder id and the
            // publish channel, so a full release can notify waiters.
            return BOOLEAN_CONVERTOR.convert(eval(encodeString(unLockLua),
                    Arrays.asList(encodeString(getSaveName())),
                    Arrays.asList(encodeString(getUnLockMessage(LockPubSub.unlockMessage)),
                            encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)),
                            encodeString(getLockChannelName())
                    )), null);

        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Any error is logged and reported as a full release, so unlock() then cancels the
            // watchdog instead of throwing.
            return true;
        }
    }



    void cancelExpirationRenewal(Long threadId) {

        ExpirationEntry task = expirationRenewalMap.get(getEntryName());
        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] start cancelExpirationRenewal " +
                    "node id {},entry name {}", nodeId, getEntryName());
        }

        // A null threadId matches any entry; otherwise only the thread that started the chain can
        // cancel it.
        if (task != null && (threadId == null || task.getThreadId() == threadId)) {

            // The entry is removed before the timer is cancelled, so a later acquire can schedule
            // a fresh chain.
            expirationRenewalMap.remove(getEntryName());

            Timeout timeout = task.getTimeout();

            if (timeout != null && !timeout.isCancelled()) {
                timeout.cancel();
            }
        }

        if(FineLoggerFactory.getLogger().isDebugEnabled()){
            FineLoggerFactory.getLogger().debug("[Cluster] end cancelExpirationRenewal " +
                    "node id {},entry name {}", nodeId, getEntryName());
        }
    }

    protected void scheduleExpirationRenewal(long threadId) {

        // Only one renewal chain runs per entry name; a later acquire by the same or another
        // thread on this node relies on the existing chain.
        if (expirationRenewalMap.containsKey(getEntryName())) {
            return;
        }


        // The first renewal fires after a third of the lease, for example 10000 ms for a 30000 ms
        // watchdog lease, leaving two thirds of the lease as margin.
        Timeout task = getCollectionsClient().newTimeout(new TimerTask() {
            @Override
            public void run(Timeout timeout) throws Exception {

                // The entry is removed first so the rescheduling call below passes the containsKey
                // check.
                expirationRenewalMap.remove(getEntryName());
                Boolean success  = renewExpirationAsync(threadId);

                if(FineLoggerFactory.getLogger().isDebugEnabled()){
                    FineLoggerFactory.getLogger().debug("[Cluster] scheduleExpirationRenewal node id {} thread id {}",
                            nodeId, threadId);
                }

                // A failed renewal means the lock can no longer be kept. The LOSE_LOCK listeners
                // registered on the wrapper for this lock name are called, and the chain ends.
                if (!success) {
                    FineLoggerFactory.getLogger().error("[Cluster] Can't update lock {} , " +
                                    "lock name {} , lock channel {} ",getSaveName(),
                            getLockName(threadId), getHierarchicalChannelName());
                    // 执行 lose lock 订阅
                    Optional.ofNullable(((FineLockWrapper)FineCollections.getInstance().getClient().getLock(originalName))
                            .getListeners(FineLockEvent.LOSE_LOCK)).ifPresent(FineLockListener::call);
                    return;
                }

                // On success a new timer is chained, which keeps the lease alive until unlock or
                // forceUnlock cancels it.
                scheduleExpirationRenewal(threadId);
            }

            // 每隔租期的三分之一续期一次
        }, internalLockLeaseTime / 3, TimeUnit.MILLISECONDS);

        // Another thread may have registered between the containsKey check and here; in that case
        // this timer is cancelled so only one chain remains.
        if (expirationRenewalMap.putIfAbsent(getEntryName(), new ExpirationEntry(threadId, task)) != null) {
            task.cancel();
        }
    }

    protected Boolean renewExpirationAsync(long threadId) {

        String expirationLua = getScriptById("redisLockRenewExpirationAsync");

        // Sends the lease and the holder id; the result is read as whether the lock was renewed.
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(expirationLua),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))), null);
    }

    /**
     * 不等待地尝试获取锁
     * @param leaseTime 租约时长 -1 为使用 watchdog
     * @param unit 租约时长单位
     * @param threadId 线程id
     * @return 是否获取到锁
     */
    protected boolean tryLockNoWait(long leaseTime, TimeUnit unit, long threadId) {

        Long result ;
        if(leaseTime != -1){
            // The non-waiting path uses the separate try-lock script, while the waiting paths use
            // the acquire script.
            result = doTryLock(leaseTime, unit, threadId);
        }else {
            result = doTryLock(getConfig().getLockWatchdogTimeout(), TimeUnit.MILLISECONDS, threadId);
        }

        if(result == null){
            if (leaseTime == -1) scheduleExpirationRenewal(threadId);

            if(FineLoggerFactory.getLogger().isDebugEnabled()){
                FineLoggerFactory.getLogger().debug("[Cluster] try lock success name {}, node {} , thread id {}", getName(), nodeId, threadId);
            }
        }

        return result == null;
    }

    /**
     * 不堵塞锁获取逻辑
     * @param leaseTime 租约时长
     * @param unit 租约时长单位
     * @param threadId 线程id
     * @return null - 代表获得锁
     */
    private Long doTryLock(long leaseTime, TimeUnit unit, long threadId) {

        // 保存租约
        internalLockLeaseTime = unit.toMillis(leaseTime);

        // 不堵塞锁获取逻辑
        String tryLockLua = getScriptById("redisLockDoTryLock");

        return LONG_CONVERTOR.convert(eval(encodeString(tryLockLua),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeLongParameter(internalLockLeaseTime), encodeString(getLockName(threadId)))), null);
    }

    private boolean doForceUnlock0() {
        String doForceUnlock = getScriptById("redisLockDoForceUnlock");

        // Arguments are the publish channel and the unlock message; the result is unboxed to a
        // primitive boolean.
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(doForceUnlock),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeString(getLockChannelName()),
                        encodeString(getUnLockMessage(LockPubSub.unlockMessage)))
        )).booleanValue();
    }

    @Override
    public String getScriptById(String scriptId) {
        // Scripts for this class are grouped under SCRIPT_KEY.
        return getScriptById(SCRIPT_KEY, scriptId);
    }

    @Override
    public String getSaveName() {
        // The key combines keyPrefix, LOCK_PREFIX and the name through nested prefixName calls.
        return prefixName(keyPrefix, prefixName(LOCK_PREFIX, name));
    }

    @Override
    public void destroy() {
        forceUnlock();
    }

    /**
     * 构造当前锁频道的解锁消息
     * @return 解锁消息
     */
    protected String getUnLockMessage(Long id){
        // Builds the message for this lock's own channel; AbstractRecursiveLock uses the
        // two-argument form for ancestor channels.
        return lockChannel.encodeMessage(getHierarchicalChannelName(), id.toString());
    }

    /**
     * 构造指定频道的解锁消息
     * @return 解锁消息
     */
    protected String getUnLockMessage(String key, Long id){
        return lockChannel.encodeMessage(key, id.toString());
    }

    /**
     * 设置过期时间
     * @param timeout 过期时间
     * @param unit 时间单位
     */
    public void expire(long timeout, TimeUnit unit) {
        // The cast to int wraps for durations above Integer.MAX_VALUE milliseconds, about 24.8
        // days.
        int ms = (int)unit.toMillis(timeout);
        pexpire(encodeString(getSaveName()), ms);
    }

    private static final String SCRIPT_KEY = "redis_lock";
    private static final String LOCK_PREFIX = "lock";

    /**
     * 在等待时间内尝试获取锁
     */
    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {

        // 剩余可等待的时间
        long waitTimeReach = unit.toMillis(waitTime);
        // waitTime and leaseTime share one unit. Elapsed time is subtracted after each step, and
        // the method returns false as soon as the budget reaches zero.
        long startTime = System.currentTimeMillis();

        long threadId = Thread.currentThread().getId();
        Long ttl = tryAcquire(leaseTime, unit, threadId);
        // lock acquired
        if (ttl == null) {
            return true;
        }

        waitTimeReach -= System.currentTimeMillis() - startTime;
        if (waitTimeReach <= 0) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // Subscribing happens only after a failed first attempt, and the time it takes is charged
        // to the wait budget.
        subscribe(threadId);

        try {
            waitTimeReach -= System.currentTimeMillis() - currentTime;
            if (waitTimeReach <= 0) {
                return false;
            }

            while (true) {
                currentTime = System.currentTimeMillis();
                ttl = tryAcquire(leaseTime, unit, threadId);
                // lock acquired
                if (ttl == null) {
                    return true;
                }

                waitTimeReach -= System.currentTimeMillis() - currentTime;
                if (waitTimeReach <= 0) {
                    return false;
                }

                // waiting for message
                currentTime = System.currentTimeMillis();
                // The wait is the shorter of the lock's remaining time and the budget. With 5000
                // ms left, a ttl of 2000 waits up to 2000 ms, while a ttl of 8000 or a negative
                // ttl waits the full 5000 ms.
                if (ttl >= 0 && ttl < waitTimeReach) {
                    getEntry(threadId).getLatch().tryAcquire(ttl, TimeUnit.MILLISECONDS);
                } else {
                    getEntry(threadId).getLatch().tryAcquire(waitTimeReach, TimeUnit.MILLISECONDS);
                }

                waitTimeReach -= System.currentTimeMillis() - currentTime;
                if (waitTimeReach <= 0) {
                    return false;
                }
            }
        } finally {
            // Unsubscribes on every exit, including timeouts and an interrupted latch wait.
            unsubscribe(threadId);
        }
    }
}
