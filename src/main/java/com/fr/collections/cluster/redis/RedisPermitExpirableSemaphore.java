/*
 * Implements a cluster-wide semaphore whose permits are random string ids that can carry a lease
 * deadline. Counting, expiry and notification run in server-side scripts, evaluated against the
 * key from getSaveName. Acquire paths first try the acquire script once. A result starting with
 * ":" holds the timestamp at which the next permit expires, so blocking callers subscribe to the
 * channel and wait on a per-thread latch until a published message or that deadline wakes them,
 * then retry. Release, add, set and lease-update calls pass the same channel name so the scripts
 * can notify those waiters, and each subscription is removed in a finally block.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeItem;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import io.netty.buffer.ByteBufUtil;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * 结点超时信号量
 *
 */
public class RedisPermitExpirableSemaphore extends RedisObject implements FinePermitExpirableSemaphore {

    /**
     * Combines nodeId and name in init; getSemaphoreId appends a thread id to it to name each
     * waiter's subscription item.
     */
    private String entryName;

    private static final String SCRIPT_KEY = "redis_semaphore";

    /**
     * Second key, derived from name with a "timeout" suffix, handed to every script that deals
     * with permit expiry.
     */
    private final String timeoutName;

    /**
     * Sent to the acquire script with every attempt; it equals the deadline calTimeout returns for
     * a lease of -1.
     */
    private final long nonExpirableTimeout = 922337203685477L;

    public RedisPermitExpirableSemaphore(String name, StoreCollectionsClient collectionsClient, FineStorePool keysPool) {
        super(name, collectionsClient, keysPool);
        this.timeoutName = suffixName(name, "timeout");
        // entryName depends on nodeId and name, so it is computed once here rather than on each
        // getSemaphoreId call.
        init();
    }

    private void init() {
        this.entryName = nodeId + ":" + name;
    }

    @Override
    public String getSaveName() {
        // Key shared by all scripts of this semaphore: keyPrefix, then "expirable_semaphore", then
        // name, joined by prefixName; getChannelName is built from it too.
        return prefixName(keyPrefix, prefixName("expirable_semaphore", name));
    }

    @Override
    public String getScriptById(String id) {
        // Looks the script up by id within the "redis_semaphore" script group.
        return super.getScriptById(SCRIPT_KEY, id);
    }

    @Override
    public String acquire() throws InterruptedException {
        // A lease of -1 makes calTimeout use the no-expiry deadline, so the permit stays held
        // until released.
        return acquire(1, -1, TimeUnit.MILLISECONDS);
    }


    @Override
    public String acquire(long leaseTime, TimeUnit unit) throws InterruptedException {
        return acquire(1, leaseTime, unit);
    }

    @Override
    public String tryAcquire() {
        String res = tryAcquire(1, -1, TimeUnit.MILLISECONDS);
        // Without waiting, a ":"-prefixed result only reports when the next permit expires, so it
        // is turned into null (no permit).
        if (res != null && res.startsWith(":")) {
            return null;
        }
        return res;
    }

    @Override
    public String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException {
        // A lease of -1 keeps the acquired permit until it is released.
        return tryAcquire(1, waitTime, -1, unit);
    }

    @Override
    public String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        return tryAcquire(1, waitTime, leaseTime, unit);
    }

    @Override
    public boolean tryRelease(String permitId) {
        if (permitId == null) {
            throw new IllegalArgumentException("permitId can't be null");
        }
        String scriptByID = getScriptById("redisExpirableSemaphoreDoTryRelease");
        // Script arguments: the permit id, a count of 1, the channel used to wake waiters, and the
        // timeout key; the script's reply is converted to a boolean.
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeString(permitId), encodeIntParameter(1), encodeString(getChannelName()), encodeString(timeoutName)));

        return BOOLEAN_CONVERTOR.convert(value);
    }

    @Override
    public void release(String permitId) {
        // The boolean from tryRelease is discarded.
        tryRelease(permitId);
    }

    @Override
    public int availablePermits() {
        String scriptByID = getScriptById("redisExpirableSemaphoreAvailablePermits");
        // The current time and the timeout key go to the script with the channel, so the count it
        // returns is computed with lease deadlines at hand.
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeLongParameter(System.currentTimeMillis()), encodeString(timeoutName), encodeString(getChannelName())));

        return INT_CONVERTOR.convert(value);
    }

    @Override
    public boolean trySetPermits(int permits) {
        String scriptByID = getScriptById("redisExpirableSemaphoreTrySetPermits");
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));

        return BOOLEAN_CONVERTOR.convert(value);
    }

    @Override
    public void addPermits(int permits) {
        String scriptByID = getScriptById("redisExpirableSemaphoreAddPermits");
        // Unlike trySetPermits, the script's reply is ignored.
        eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeIntParameter(permits), encodeString(getChannelName())));
    }

    /**
     * @param id permit id
     * @param leaseTime After this time interval - ID expires
     * @param unit Milliseconds Minutes Hours.....
     * @return true if the lease time was updated successfully
     */
    @Override
    public boolean updateLeaseTime(String id, long leaseTime, TimeUnit unit) {
        // Turns the lease into an absolute deadline, for example a 5 second lease at now = 1000 ms
        // gives 6000.
        long timeout = calTimeout(leaseTime, unit);
        String scriptByID = getScriptById("redisExpirableSemaphoreUpdateLeaseTime");
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeString(id), encodeLongParameter(timeout), encodeLongParameter(System.currentTimeMillis()), encodeString(timeoutName), encodeString(getChannelName())));
        return BOOLEAN_CONVERTOR.convert(value);
    }

    /**
     * Blocks until a permit id is obtained, with no overall time limit; the only way out without
     * an id is an exception such as an interrupt from the latch wait.
     */
    private String acquire(int permits, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Fast path: if a permit is free, no subscription is made at all.
        String permitId = tryAcquire(permits, leaseTime, unit);
        if (permitId != null && !permitId.startsWith(":")) {
            return permitId;
        }
        long threadId = Thread.currentThread().getId();
        ExpirableSemaphoreSubscribeItem item = createSubscribeItem(threadId);
        // Subscribing before the loop's first retry means a release published between the
        // fast-path attempt and this point is still picked up by that retry.
        subscribe(threadId, item);
        try {
            while (true) {
                String id = tryAcquire(permits, leaseTime, unit);
                Long nextTimeout;
                //以":"开头时返回的是下一个许可过期的时间，阻塞到该时间
                if (id != null) {
                    if (!id.startsWith(":")) {
                        return id;
                    }
                    // Example: a result ":5000" read at now = 4200 gives a wait of 800 ms before
                    // the next attempt.
                    long ttl = Long.valueOf(id.substring(1));
                    nextTimeout = ttl - System.currentTimeMillis();
                } else {
                    nextTimeout = null;
                }

                //阻塞
                if (nextTimeout != null) {
                    // Wakes on a channel message or when the next lease expires, whichever comes
                    // first; either way the loop retries the script.
                    item.getLatch().tryAcquire(permits, nextTimeout, TimeUnit.MILLISECONDS);
                } else {
                    // No expiry is known, so the thread waits only for a published message.
                    item.getLatch().acquire(permits);
                }
            }
        } finally {
            // Runs on success and on interruption alike, so the pub/sub registration does not
            // outlive the call.
            unsubscribe(threadId, item);
        }
    }

    /**
     * Makes a single script attempt and returns a permit id, a ":"-prefixed next-expiry timestamp,
     * or null.
     */
    private String tryAcquire(int permits, long leaseTime, TimeUnit unit) {
        long timeoutDate = calTimeout(leaseTime, unit);
        if (permits < 0) {
            throw new IllegalArgumentException("Permits amount can't be negative");
        }
        // Each attempt sends a fresh random id; on success the script's reply is returned as the
        // permit id.
        String id = generateId();

        String scriptByID = getScriptById("redisExpirableSemaphoreDoTryAcquireWithTimeout");
        // Arguments in order: permits, lease deadline, candidate id, now, no-expiry deadline,
        // timeout key, channel.
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getSaveName())), Arrays.asList(encodeIntParameter(permits), encodeLongParameter(timeoutDate), encodeString(id), encodeLongParameter(System.currentTimeMillis()), encodeLongParameter(nonExpirableTimeout), encodeString(timeoutName), encodeString(getChannelName())));

        return STRING_CONVERTOR.convert(value, null);
    }

    private String tryAcquire(int permits, long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        // Remaining wait budget in milliseconds; every later step subtracts its measured elapsed
        // time and gives up with null once it reaches zero.
        long time = unit.toMillis(waitTime);
        long current = System.currentTimeMillis();
        //尝试获取
        String id = tryAcquire(permits, leaseTime, unit);
        //成功获取
        if (id != null && !id.startsWith(":")) {
            return id;
        }
        long elapsed = System.currentTimeMillis() - current;
        time -= elapsed;
        if (time <= 0) {
            return null;
        }
        long threadName = Thread.currentThread().getId();
        ExpirableSemaphoreSubscribeItem item = createSubscribeItem(threadName);
        current = System.currentTimeMillis();
        // Time spent subscribing is measured and charged to the wait budget.
        subscribe(threadName, item);
        try {
            elapsed = System.currentTimeMillis() - current;
            time -= elapsed;
            if (time <= 0) {
                return null;
            }
            while (true) {
                long currentTime = System.currentTimeMillis();
                id = tryAcquire(permits, leaseTime, unit);
                //成功获取
                Long nextTimeout;
                if (id != null) {
                    if (!id.startsWith(":")) {
                        return id;
                    }
                    long ttl = Long.valueOf(id.substring(1));
                    nextTimeout = ttl - System.currentTimeMillis();
                } else {
                    nextTimeout = null;
                }

                elapsed = System.currentTimeMillis() - currentTime;
                time -= elapsed;
                if (time <= 0) {
                    return null;
                }

                // waiting for message
                currentTime = System.currentTimeMillis();
                if (nextTimeout != null) {
                    // Waits no longer than the smaller of the remaining budget and the time to the
                    // next expiry, for example budget 3000 and expiry in 800 gives 800 ms.
                    item.getLatch().tryAcquire(permits, Math.min(time, nextTimeout), TimeUnit.MILLISECONDS);
                } else {
                    // With no known expiry, the wait is bounded only by the remaining budget.
                    item.getLatch().tryAcquire(permits, time, TimeUnit.MILLISECONDS);
                }

                elapsed = System.currentTimeMillis() - currentTime;
                time -= elapsed;

                if (time <= 0) {
                    return null;
                }
            }

        } finally {
            unsubscribe(threadName, item);
        }
    }

    private long calTimeout(long leaseTime, TimeUnit unit) {
        long timeoutDate;
        //leaseTime为-1表示不会过期，这里用一个极大的时间戳表示永不过期
        if (leaseTime != -1) {
            // Example: leaseTime 2 in SECONDS at now = 500 ms gives a deadline of 2500.
            timeoutDate = System.currentTimeMillis() + unit.toMillis(leaseTime);
        } else {
            timeoutDate = 922337203685477L;
        }
        return timeoutDate;
    }

    protected String generateId() {
        // 16 random bytes hex-dumped give a 32-character id.
        byte[] bytes = new byte[16];
        ThreadLocalRandom.current().nextBytes(bytes);
        return ByteBufUtil.hexDump(bytes);
    }

    protected void subscribe(long threadId, SubscribeItem semaphoreSubscribeItem) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] subscribe {} , thread id {}", getChannelName(), threadId);
        }
        // Registers the item with the shared pub/sub centre for this semaphore's channel, so
        // messages published there reach its onMessage.
        FinePubSubCentre.getInstance().subscribe(getCollectionsClient(), getChannelName(), semaphoreSubscribeItem);
    }

    protected void unsubscribe(long threadId, SubscribeItem semaphoreSubscribeItem) {
        if (FineLoggerFactory.getLogger().isDebugEnabled()) {
            FineLoggerFactory.getLogger().debug("[Cluster] unsubscribe {} , thread id {}", getChannelName(), threadId);
        }
        FinePubSubCentre.getInstance().unsubscribe(getCollectionsClient(), getChannelName(), semaphoreSubscribeItem);
    }

    private ExpirableSemaphoreSubscribeItem createSubscribeItem(long threadName) {
        // threadName carries the thread id, so each waiting thread gets its own item name.
        return new ExpirableSemaphoreSubscribeItem(getSemaphoreId(threadName));
    }

    private String getEntryName() {
        return entryName;
    }

    private String getChannelName() {
        // Channel name is the save name joined with "__channel" by prefixName.
        return prefixName(getSaveName(), "__channel");
    }

    private String getSemaphoreId(long threadId) {
        // Example: entryName "n1:s" and thread id 7 give "n1:s:7".
        return getEntryName() + ":" + threadId;
    }

    /**
     * Per-thread waiter: every channel message is parsed as an integer and releases that many
     * permits on the latch that acquire and tryAcquire wait on.
     */
    class ExpirableSemaphoreSubscribeItem extends SubscribeLatch {

        public ExpirableSemaphoreSubscribeItem(String name) {
            super(name);
        }

        @Override
        public void onMessage(String message) {
            getLatch().release(Integer.parseInt(message));
        }
    }
}
