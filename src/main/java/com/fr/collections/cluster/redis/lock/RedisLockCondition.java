/*
 * Implements a Condition over a Redis list and a pub/sub channel. A waiting thread appends an id
 * built from node id, condition name and thread id to the list, releases the lock and subscribes.
 * It then loops on a per-wait semaphore until its id leaves the list or a deadline passes, and
 * re-locks. signal and signalAll run named server scripts on the list and publish on the lock
 * channel. Each waiter's listener releases its semaphore when a message equals its id or the
 * signal-all marker.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.HierarchicalChannel;
import com.fr.collections.cluster.pubsub.HierarchicalChannelListener;
import com.fr.collections.cluster.redis.RedisObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * redis实现的lock condition
 */
public class RedisLockCondition extends RedisObject implements Condition {

    /**
     * The await methods unlock this before waiting and lock it again afterwards, so callers are
     * expected to hold it.
     */
    private FineLock lock;

    private static final String WAIT_QUEUED_NAME = "wait_queued";

    private static final String SCRIPT_KEY = "redis_lock";
    private String entryName;
    private static final long NOT_TIME_OUT = -1L;


    public RedisLockCondition(String name, FineLock lock, StoreCollectionsClient collectionsClient, FineStorePool pool) {

        super(name, collectionsClient, pool);
        this.lock = lock;

        init();
    }

    private void init() {
        // Including nodeId keeps ids of threads with the same numeric id on different nodes
        // distinct in the shared wait list.
        this.entryName = nodeId + ":" + name;
    }

    @Override
    public void await() throws InterruptedException {


        long threadId = Thread.currentThread().getId();
        // The id is queued before the lock is released, so a thread that takes the lock and
        // signals straight away already finds this waiter in the list.
        addWaitSignalToQueued(threadId);

        lock.unlock();
        try {
            waitSignal(threadId, NOT_TIME_OUT, TimeUnit.MILLISECONDS);
        } finally {
            // Re-locking in finally means the caller holds the lock again even when the wait ends
            // with InterruptedException.
            lock.lock();
        }

    }

    @Override
    public void awaitUninterruptibly() {
        long threadId = Thread.currentThread().getId();
        addWaitSignalToQueued(threadId);
        lock.unlock();
        // doWaitSignalNoInterrupted absorbs interrupts, so control always reaches lock.lock()
        // after a normal or interrupted wait.
        doWaitSignalNoInterrupted(threadId);
        lock.lock();

    }

    /**
     * Each interrupt is logged and the wait restarted by a recursive call, so InterruptedException
     * never reaches the caller.
     */
    private void doWaitSignalNoInterrupted(long threadId) {
        try {
            waitSignal(threadId, NOT_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().info("[Cluster] doWaitSignalNoInterrupted Interrupted");
            doWaitSignalNoInterrupted(threadId);
        }
    }

    @Override
    public long awaitNanos(long nanosTimeout) throws InterruptedException {
        // The wait is measured in milliseconds and the result turned back into nanoseconds:
        // 2,000,000,000 ns with 500 ms of waiting returns 1,500,000,000.
        final long startTime = System.currentTimeMillis();
        await(nanosTimeout, TimeUnit.NANOSECONDS);
        final long duration = System.currentTimeMillis() - startTime;
        // The result can be negative when the wait overran, or when await returned at once because
        // nanosTimeout was not positive.
        return nanosTimeout - TimeUnit.MILLISECONDS.toNanos(duration);
    }

    @Override
    public boolean await(long time, TimeUnit unit) throws InterruptedException {
        // A zero or negative time returns false without queuing the id or releasing the lock.
        if (time <= 0) {
            return false;
        }

        long threadId = Thread.currentThread().getId();

        addWaitSignalToQueued(threadId);
        lock.unlock();
        try {
            waitSignal(threadId, time, unit);
        } finally {
            lock.lock();
        }

        // True only when the id had left the list, meaning it was signalled; on timeout the id
        // is taken out, so a later signal goes to a thread still waiting.
        return lrem(encodeString(getWaitQueuedName()), 0, encodeString(getWaitConditionId(threadId))) == 0;
    }

    @Override
    public boolean awaitUntil(@NotNull Date deadline) throws InterruptedException {
        long abstime = deadline.getTime();
        long currentTime = System.currentTimeMillis();

        // A deadline already reached returns false without waiting or queuing.
        if (currentTime >= abstime) {
            return false;
        }

        // Example: a deadline 1500 ms ahead calls await(1500, MILLISECONDS).
        long time = abstime - currentTime;

        return await(time, TimeUnit.MILLISECONDS);

    }

    @Override
    public void signal() {
        String script = getScriptById("redisLockConditionDoSignal");

        // The script gets the wait list as its key, and the channel publish name and this
        // condition's message prefix as arguments; its integer result is only logged.
        Object ret = eval(encodeString(script), Arrays.asList(encodeString(getWaitQueuedName())), Arrays.asList(
                encodeString(getPublishName()),
                encodeString(getMessagePrefix())
        ));

        int signalCount = INT_CONVERTOR.convert(ret);
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] signal to channel ret {}", signalCount);
        }
    }


    @Override
    public void signalAll() {
        String script = getScriptById("redisLockConditionDoSignalAll");
        // The prebuilt signal-all message is answered by every subscribed waiter's listener on
        // this condition's sub-channel, whatever its id.
        Object ret = eval(encodeString(script), Arrays.asList(encodeString(getWaitQueuedName())), Arrays.asList(
                encodeString(getPublishName()),
                encodeString(encodePublishMessage(ConditionSubscribeItem.SIGNAL_ALL))
        ));

        int signalCount = INT_CONVERTOR.convert(ret);
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] signal all ret {}", signalCount);
        }
    }


    /**
     * 将线程id放入等待队列中
     *
     * @param threadId param
     */
    private void addWaitSignalToQueued(long threadId) {
        // rpush appends, so ids sit in the list in the order the waits started.
        rpush(encodeString(getWaitQueuedName()), encodeString(getWaitConditionId(threadId)));
    }

    private String getPublishName() {
        return getLockChannel().getPublishName();
    }

    private String encodePublishMessage(String message) {
        return getLockChannel().encodeMessage(getHierarchicalChannelName(), message);
    }


    public String getMessagePrefix() {
        return getLockChannel().getMessagePrefix(getHierarchicalChannelName());
    }


    private String getHierarchicalChannelName() {
        // Subscription and message encoding both use this name, so published messages and
        // listeners meet on the same sub-channel of the shared lock channel.
        return prefixName("redis_lock_condition", getName());
    }


    private void waitSignal(long threadId, long timeout, TimeUnit unit) throws InterruptedException {
        // A fresh item per wait, whose semaphore starts with zero permits.
        ConditionSubscribeItem subscribeItem = createSubscribeItem(threadId);

        try {
            // Subscribing before the loop's first list check means a signal published during the
            // loop leaves a permit that the next tryAcquire takes.
            subscribe(threadId, subscribeItem);
            // -1 表示没有超时控制
            long endSignal = NOT_TIME_OUT;
            if (timeout > 0) {
                // Example: a 2 s timeout gives endSignal = now + 2000 ms.
                endSignal = System.currentTimeMillis() + unit.toMillis(timeout);
            }

            // The list is checked on every round, so the loop ends once the id is gone even if its
            // message never arrived; index -1 means absent.
            while (!endWaitSignal(endSignal) && waitQueueItemIndex(threadId) != -1) {

                try {
                    // The tryAcquire result is ignored: only the deadline and the list decide when
                    // to stop. With no deadline each round waits a third of the watchdog timeout,
                    // e.g. 10000 ms for 30000.
                    subscribeItem.getLatch().tryAcquire(getNextTimeOut(endSignal), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    FineLoggerFactory.getLogger().error("[Cluster] redis lock condition {} waitSignal InterruptedException", getWaitQueuedName());
                    // An interrupted waiter leaves the queue, so a later signal is not spent on it.
                    lrem(encodeString(getWaitQueuedName()), 0, encodeString(getWaitConditionId(threadId)));
                    throw e;
                }
            }
        } finally {
            // Unsubscribing in finally detaches the listener on every exit path, interruption
            // included.
            unsubscribe(threadId, subscribeItem);
        }


    }

    /**
     * The -1 sentinel never expires; otherwise the deadline counts as passed only strictly after
     * endTime.
     */
    boolean endWaitSignal(long endTime) {
        if (endTime == NOT_TIME_OUT) {
            return false;
        }
        return System.currentTimeMillis() - endTime > 0;
    }

    long getNextTimeOut(long endTime) {
        if (endTime == NOT_TIME_OUT) {
            return getConfig().getLockWatchdogTimeout() / 3;
        }

        // Clamped at zero, so once the deadline has passed tryAcquire returns immediately.
        return Math.max(endTime - System.currentTimeMillis(), 0L);
    }


    private int waitQueueItemIndex(long threadId) {
        // The script returns the id's position in the wait list, or -1 when it is not there.
        Object ret = eval(encodeString(getScriptById("redisLockConditionIndexOf")), 1, encodeString(getWaitQueuedName()), encodeString(getWaitConditionId(threadId)));

        return INT_CONVERTOR.convert(ret);
    }


    @Override
    public String getSaveName() {
        return prefixName(keyPrefix, prefixName("lock_condition", name));
    }

    @Override
    public String getScriptById(String uniqueSuffix) {
        return getScriptById(SCRIPT_KEY, uniqueSuffix);
    }

    private String getWaitQueuedName() {
        return prefixName(getSaveName(), WAIT_QUEUED_NAME);
    }


    private String getWaitQueuedChannel() {
        return prefixName(getSaveName(), "__channel");
    }

    private String getWaitConditionId(long threadId) {
        // Yields nodeId:name:threadId, the value stored in the list and compared in onMessage.
        return getEntryName() + ":" + threadId;
    }


    protected String getEntryName() {
        return entryName;
    }


    protected void subscribe(long threadId, HierarchicalChannelListener listener) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] subscribe {} , thread id {}", getWaitQueuedName(), threadId);
        }

        getLockChannel().subscribe(getHierarchicalChannelName(), listener);

    }

    private HierarchicalChannel getLockChannel() {
        return getCollectionsClient().getLockChannel();
    }

    private ConditionSubscribeItem createSubscribeItem(long threadId) {
        return new ConditionSubscribeItem(getWaitConditionId(threadId), threadId);
    }


    protected void unsubscribe(long threadId, HierarchicalChannelListener listener) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] unsubscribe {} , thread id {}", getWaitQueuedName(), threadId);
        }

        getLockChannel().unsubscribe(getHierarchicalChannelName(), listener);
    }


    /**
     * Listener for one wait: it turns matching channel messages into semaphore permits for the
     * thread blocked in waitSignal.
     */
    class ConditionSubscribeItem implements HierarchicalChannelListener {

        private int counter;

        private final Semaphore latch = new Semaphore(0);

        /**
         * 队列中加入的channel。
         */
        private String id;

        private long threadId;

        public static final String SIGNAL_ALL = "__signal__all__";


        public ConditionSubscribeItem(String id, long threadId) {
            this.id = id;
            this.threadId = threadId;

        }


        public void acquire() {
            counter++;
        }


        public int release() {
            return --counter;
        }


        public Semaphore getLatch() {

            return latch;
        }


        @Override
        public void onMessage(String message) {
            // A message equal to this waiter's id or to the signal-all marker adds one permit; ids
            // of other waiters are ignored.
            if (StringUtils.equals(message, id)) {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] release lock condition channel {}", id);
                }

                latch.release();
            }

            if (StringUtils.equals(SIGNAL_ALL, message)) {

                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Cluster] release lock condition all channel {}", id);
                }

                latch.release();
            }
        }
    }
}
