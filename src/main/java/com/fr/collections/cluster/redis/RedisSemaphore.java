/*
 * Implements a counting semaphore whose permit count lives in the shared store under
 * getSaveName(), with every change made by a named Lua script run through eval. A non-blocking
 * attempt runs the acquire script once. Blocking and timed acquires first try once, then register
 * a per-thread latch item on the semaphore's channel and alternate between retrying the script and
 * waiting on the latch. Counts that arrive on the channel are released into the waiting latch by
 * onMessage, which wakes the loop to retry. Each subscribe in the acquire paths is undone in a
 * finally block, so each wait adds and removes one subscriber.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineSemaphore;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeItem;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分布式信号量实现
 */
public class RedisSemaphore extends RedisObject implements FineSemaphore {

    /**
     * Node id joined with the semaphore name; getSemaphoreId appends the thread id to build each
     * subscriber's id, e.g. node "n1", name "jobs", thread 7 gives "n1:jobs:7".
     */
    private String entryName;
    /**
     * Script group passed to the inherited lookup; getScriptById picks scripts from it by id.
     */
    private final String SCRIPT_KEY = "redis_semaphore";

    public RedisSemaphore(String name, StoreCollectionsClient client, FineStorePool pool) {
        super(name, client, pool);
        // Runs after super so that the inherited nodeId and name are already set.
        init();
    }

    private void init() {
        entryName = nodeId + ":" + name;
    }

    @Override
    public void acquire() throws InterruptedException {
        acquire(1);
    }

    @Override
    public void acquire(int permits) throws InterruptedException {
        if (tryAcquire(permits)) {
            return;
        }
        // The thread id keeps subscribers from several threads on one node apart.
        long threadId = Thread.currentThread().getId();
        SemaphoreSubscribeItem subscribeItem = createSubscribeItem(threadId);
        // Subscribing before the retry below means a release published after this point reaches
        // the latch, so the wait that follows cannot miss it.
        subscribe(threadId, subscribeItem);
        try {
            while (true) {
                if (tryAcquire(permits)) {
                    break;
                }
                // Blocks until onMessage has released enough latch permits, then loops back to
                // retry; being woken does not mean the script will succeed, hence the loop.
                subscribeItem.getLatch().acquire(permits);
            }
        } finally {
            unsubscribe(threadId, subscribeItem);
        }
    }

    @Override
    public boolean tryAcquire() {
        return tryAcquire(1);
    }

    @Override
    public boolean tryAcquire(int permits) {
        // Zero permits succeed without touching the store; negative counts are rejected before any
        // script runs.
        if (permits < 0) {
            throw new IllegalArgumentException("[Cluster] Permits amount can't be negative");
        }
        if (permits == 0) {
            return true;
        }
        String luaScript = getScriptById("redisSemaphoreDoTryAcquire");
        Object result = eval(encodeString(luaScript),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits)));
        return BOOLEAN_CONVERTOR.convert(result, false).booleanValue();
    }

    @Override
    public boolean tryAcquire(long time, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, time, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit timeUnit) throws InterruptedException {
        // Remaining budget in milliseconds, reduced by the time each step takes; e.g. 2 s becomes
        // 2000, and a first attempt taking 5 ms leaves 1995. A budget of exactly 0 is not below 0,
        // so one more step still runs.
        long time = timeUnit.toMillis(timeout);
        long current = System.currentTimeMillis();
        if (tryAcquire(permits)) {
            return true;
        }
        time -= (System.currentTimeMillis() - current);
        if (time < 0) {
            return false;
        }

        long threadId = Thread.currentThread().getId();
        SemaphoreSubscribeItem subscribeItem = createSubscribeItem(threadId);
        current = System.currentTimeMillis();
        subscribe(threadId, subscribeItem);
        try {
            // Time spent subscribing counts against the budget too.
            time -= (System.currentTimeMillis() - current);
            if (time < 0) {
                return false;
            }
            while (true) {
                long currentTime = System.currentTimeMillis();
                if (tryAcquire(permits)) {
                    return true;
                }

                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return false;
                }
                currentTime = System.currentTimeMillis();
                // Waits at most the remaining budget; whether the latch was acquired is not
                // checked, since the next pass retries the script anyway.
                subscribeItem.getLatch().tryAcquire(permits, time, TimeUnit.MILLISECONDS);
                time -= (System.currentTimeMillis() - currentTime);
                if (time < 0) {
                    return false;
                }
            }
        } finally {
            unsubscribe(threadId, subscribeItem);
        }
    }

    @Override
    public void release() {
        release(1);
    }

    @Override
    public void release(int permits) {
        doRelease(permits);
    }

    @Override
    public int availablePermits() {
        // Reads the raw stored value and parses it as a decimal int; a non-numeric value throws
        // NumberFormatException.
        String value = new String(get(encodeString(getSaveName())));
        return Integer.parseInt(value);
    }

    @Override
    public int drainPermits() {
        String luaScript = getScriptById("redisSemaphoreDrainPermits");
        // The script gets a key count of 1 and the key, and its reply is turned into the int
        // returned.
        return STRING_INTEGER_CONVERTOR.convert(
                eval(encodeString(luaScript),
                        1,
                        encodeString(getSaveName()))).intValue();
    }

    @Override
    public boolean trySetPermits(int permits) {
        String luaScript = getScriptById("redisSemaphoreTrySetPermits");
        // The channel name goes to the script along with the count, as in doRelease.
        Object result = eval(encodeString(luaScript),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));
        return BOOLEAN_CONVERTOR.convert(result, false).booleanValue();
    }

    @Override
    public void reducePermits(int permits) {
        String luaScript = getScriptById("redisSemaphoreReducePermits");
        eval(encodeString(luaScript),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits)));
    }

    protected String getEntryName() {
        return entryName;
    }

    protected void subscribe(long threadId, SubscribeItem subscribeItem) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("subscribe {} , thread id {}", getChannelName(), threadId);
        }
        FinePubSubCentre.getInstance().subscribe(getCollectionsClient(), getChannelName(), subscribeItem);
    }

    protected void unsubscribe(long threadId, SubscribeItem subscribeItem) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("unsubscribe {} , thread id {}", getChannelName(), threadId);
        }
        FinePubSubCentre.getInstance().unsubscribe(getCollectionsClient(), getChannelName(), subscribeItem);
    }

    @Override
    public String getSaveName() {
        // Key is the base key prefix followed by "semaphore" and the name, joined by prefixName.
        return prefixName(keyPrefix, prefixName("semaphore", name));
    }

    @Override
    public String getScriptById(String scriptId) {
        return super.getScriptById(SCRIPT_KEY, scriptId);
    }

    private void doRelease(int permits) {
        AtomicInteger counter = new AtomicInteger(0);
        if (permits < 0) {
            throw new IllegalArgumentException("Permits amount can't be negative");
        }
        if (permits == 0) {
            return;
        }
        String luaScript = getScriptById("redisSemaphoreDoRelease");
        // The script gets the permit count and the channel name; waiters on that channel receive
        // counts through onMessage.
        eval(encodeString(luaScript),
                Arrays.asList(encodeString(getSaveName())),
                Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));
        FineLoggerFactory.getLogger().debug("pub {}, {}", getChannelName(), counter.incrementAndGet());
    }

    private SemaphoreSubscribeItem createSubscribeItem(long threadId) {
        return new SemaphoreSubscribeItem(getSemaphoreId(threadId));
    }

    protected String getChannelName() {
        // The channel is derived from the save key, so each semaphore has its own channel.
        return prefixName(getSaveName(), "__channel");
    }

    private String getSemaphoreId(long threadId) {
        return getEntryName() + ":" + threadId;
    }

    class SemaphoreSubscribeItem extends SubscribeLatch {

        public SemaphoreSubscribeItem(String id) {
            super(id);
        }

        @Override
        public void onMessage(String message) {
            // Message text must be a decimal count; it is released into the waiting thread's
            // latch, e.g. "2" frees two latch permits so acquire(2) can retry.
            getLatch().release(Integer.parseInt(message));
        }
    }

}
