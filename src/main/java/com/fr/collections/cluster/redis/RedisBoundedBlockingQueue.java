/*
 * Implements a capacity-limited blocking queue whose elements live in a Redis list. The remaining
 * capacity is held in a separate semaphore key, and a channel name is derived from the queue name.
 * Inserts and removals go through a RedisQueueSemaphore that is built on each call and given the
 * list key. put and offer hand the semaphore the value and report its acquire result, while take
 * and poll decode the bytes its tryRelease returns. peek, element and size read the list directly.
 * Other bulk operations run named Lua scripts; the clear, delete, removeAll and drainTo scripts
 * also receive the semaphore and channel names.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedisBoundedBlockingQueue<V> extends RedisQueue<V> implements FineBoundedBlockingQueue<V> {
    /**
     * Script group passed to getScriptById(String, String) for every script id used here.
     */
    private static final String SCRIPT_KEY = "redis_queue";

    private static final String BBQ_PREFIX = "bounded_blocking_queue";
    private static final String BBQ_SEMAPHORE_PREFIX = "redis_bqs";
    private static final String CHANNEL_SUFFIX = "__channel";

    public RedisBoundedBlockingQueue(String name, StoreCollectionsClient collectionsClient, FineStorePool pool, int capacity) {
        super(name, collectionsClient, pool);
        // The boolean result of setting the capacity is discarded.
        trySetCapacity(capacity);
    }

    /**
     * Runs the capacity script with the semaphore key as the only key, and the capacity and
     * channel name as arguments.
     */
    private boolean trySetCapacity(int capacity) {
        String channelName = getChannelName();
        String script = getScriptById("redisQueueSemaphoreTrySetCapacity");
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSemaphoreName())
                ),
                Arrays.asList(
                        encodeIntParameter(capacity),
                        encodeString(channelName)
                )
        ));
    }

    @Override
    public void put(@NotNull V v) throws InterruptedException {
        RedisQueueSemaphore semaphore = createSemaphore(v);
        semaphore.acquire();
    }

    @Override
    public boolean add(V v) {
        // offer waits at most 200 ms. A false result becomes the IllegalStateException that the
        // Queue contract asks of add.
        if (offer(v)) {
            return true;
        }
        throw new IllegalStateException("Queue full");
    }

    @Override
    public boolean addAll(Collection<? extends V> anotherList) {
        // An empty collection returns false without touching Redis.
        if (anotherList.isEmpty()) {
            return false;
        }
        if (offer(anotherList)) {
            return true;
        }
        throw new IllegalStateException("Queue full");
    }

    @Override
    public boolean offer(V v) {
        // Interruption is logged and reported as false, the same result as a full queue.
        try {
            return offer(v, 200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("[Cluster] BlockingQueue offer failed", e);
            return false;
        }
    }

    @Override
    public boolean offer(V v, long time, @NotNull TimeUnit timeUnit) throws InterruptedException {
        RedisQueueSemaphore semaphore = createSemaphore(v);
        // No list write happens here. The semaphore carries the value, and its tryAcquire result
        // is returned.
        return semaphore.tryAcquire(time, timeUnit);
    }

    private boolean offer(Collection<? extends V> anotherList) {
        try {
            return offer(anotherList, 200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("[Cluster] BlockingQueue offer failed", e);
            return false;
        }
    }

    private boolean offer(Collection<? extends V> anotherList, long time, @NotNull TimeUnit timeUnit) throws InterruptedException {
        RedisQueueSemaphore semaphore = createSemaphore();
        // All values go on one semaphore, so the whole batch is handed over with a single
        // tryAcquire.
        semaphore.setValues(anotherList);
        return semaphore.tryAcquire(time, timeUnit);
    }

    @NotNull
    @Override
    public V take() throws InterruptedException {
        RedisQueueSemaphore semaphore = createSemaphore();
        // Differs from poll only in passing -1 as the wait time to tryRelease. The returned bytes
        // are decoded into the element.
        return decodeValue((byte[]) semaphore.tryRelease(-1, TimeUnit.MILLISECONDS));
    }

    @Override
    public V poll() {
        try {
            // Uses the same 200 ms limit as offer. Interruption is logged and yields null.
            return poll(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error("[Cluster] redis bounded blocking queue poll failed.");
        }
        return null;
    }


    @Override
    protected List<V> getAll() {
        // The range 0 to -1 reads the whole list, from its first element to its last.
        return decodeValues(lrange(encodeString(getSaveName()), 0, -1));
    }

    @Nullable
    @Override
    public V poll(long time, @NotNull TimeUnit timeUnit) throws InterruptedException {
        RedisQueueSemaphore semaphore = createSemaphore();
        return decodeValue((byte[]) semaphore.tryRelease(time, timeUnit));
    }

    @Override
    public V element() {
        String name = getSaveName();
        byte[] byteObj = lindex(encodeString(name), 0);
        V element = decodeValue(byteObj);
        // element throws when the decoded head is null, while peek returns the decoded value as it
        // is.
        if (element == null) {
            throw new NoSuchElementException();
        }
        return element;
    }

    @Override
    public V peek() {
        String name = getSaveName();
        byte[] result = lindex(encodeString(name), 0);
        return decodeValue(result);
    }

    @Override
    public void clear() {
        String script = getScriptById("redisBoundedBlockingQueueClear");
        String channelName = getChannelName();
        // A key count of 1 makes the list key the only KEYS entry, so the semaphore and channel
        // names become ARGV[1] and ARGV[2].
        eval(encodeString(script), 1, encodeString(getSaveName()), encodeString(getSemaphoreName()), encodeString(channelName));
    }

    @Override
    public int remainingCapacity() {
        // The semaphore key stores the free slot count as a string.
        String capacity = get(encodeString(getSemaphoreName()));
        return STRING_INTEGER_CONVERTOR.convert(capacity);
    }

    @Override
    public boolean removeAll(Collection<?> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        String script = getScriptById("redisBoundedBlockingQueueRemoveAll");
        // Script arguments are the semaphore name, the channel name, then each encoded item, hence
        // the size + 2.
        List<byte[]> listParams = new ArrayList<byte[]>(list.size() + 2);
        listParams.add(encodeString(getSemaphoreName()));
        listParams.add(encodeString(getChannelName()));

        for (Object item : list) {
            listParams.add(encodeValue(item));
        }
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                listParams
        ));
    }

    @Override
    public boolean remove(Object o) {
        // remove and contains reuse the bulk scripts with a one-element collection.
        return removeAll(Collections.singleton(o));
    }

    @Override
    public boolean contains(Object o) {
        return containsAll(Collections.singleton(o));
    }

    @Override
    public int size() {
        String saveName = getSaveName();
        Long value = llen(encodeString(saveName));
        return INT_CONVERTOR.convert(value);
    }

    @Override
    public boolean containsAll(Collection<?> col) {
        // Returns false for null or empty input without calling Redis.
        if (col == null || col.isEmpty()) {
            return false;
        }
        String script = getScriptById("redisBoundedBlockingQueueContainsAll");
        List<byte[]> itemList = new ArrayList<byte[]>(col.size());
        for (Object item : col) {
            itemList.add(encodeValue(item));
        }
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                itemList
        ));
    }

    @Override
    public boolean retainAll(Collection<?> col) {
        if (col.isEmpty()) {
            // Retaining nothing empties the queue through delete, which also passes the semaphore
            // and channel names.
            return delete();
        }
        String script = getScriptById("redisBoundedBlockingQueueRetainAll");
        List<byte[]> itemList = new ArrayList<byte[]>(col.size());

        for (Object item : col) {
            itemList.add(encodeValue(item));
        }
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                itemList
        ));
    }

    @Override
    protected boolean delete() {
        String script = getScriptById("redisBoundedBlockingQueueDelete");
        String channelName = getChannelName();
        return BOOLEAN_CONVERTOR.convert(eval(
                encodeString(script),
                1,
                encodeString(getSaveName()),
                encodeString(getSemaphoreName()),
                encodeString(channelName)
        ));
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c) {
        // Draining into the queue itself is rejected, as the BlockingQueue contract requires.
        if (c == this) {
            throw new IllegalArgumentException();
        }
        String script = getScriptById("redisBoundedBlockingQueueDrainTo");
        String channelName = getChannelName();
        // The script returns the removed raw elements. They are decoded and added to c, and their
        // count is returned.
        List<V> list = decodeValues((Collection<byte[]>) eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                Arrays.asList(
                        encodeString(getSemaphoreName()),
                        encodeString(channelName)
                )
        ));
        c.addAll(list);
        return list.size();
    }

    @Override
    public int drainTo(@NotNull Collection<? super V> c, int maxElements) {
        if (c == this) {
            throw new IllegalArgumentException();
        }
        String script = getScriptById("redisBoundedBlockingQueueDrainToWithMax");
        String channelName = getChannelName();
        // maxElements goes to the script as the third argument, after the semaphore and channel
        // names.
        List<V> list = decodeValues((Collection<byte[]>) eval(
                encodeString(script),
                Arrays.asList(
                        encodeString(getSaveName())
                ),
                Arrays.asList(
                        encodeString(getSemaphoreName()),
                        encodeString(channelName),
                        encodeIntParameter(maxElements)
                )
        ));
        c.addAll(list);
        return list.size();
    }

    @Override
    public String getScriptById(String id) {
        return getScriptById(SCRIPT_KEY, id);
    }

    @Override
    public String getSaveName() {
        return getKeyPrefix() + prefixName(BBQ_PREFIX, name);
    }

    private String getSemaphoreShortName() {
        // Same as getSemaphoreName but without getKeyPrefix(). RedisQueueSemaphore is built with
        // this short form.
        return prefixName(BBQ_SEMAPHORE_PREFIX, name);
    }

    private String getSemaphoreName() {
        return getKeyPrefix() + prefixName(BBQ_SEMAPHORE_PREFIX, name);
    }


    private RedisQueueSemaphore createSemaphore(V value) {
        // A new semaphore is made on each call and is given this queue's list key through
        // setQueueName.
        RedisQueueSemaphore redisQueueSemaphore = new RedisQueueSemaphore(getSemaphoreShortName(), getCollectionsClient(), getPool());
        redisQueueSemaphore.setQueueName(getSaveName());
        redisQueueSemaphore.setValue(value);
        return redisQueueSemaphore;
    }

    private RedisQueueSemaphore createSemaphore() {
        RedisQueueSemaphore redisQueueSemaphore = new RedisQueueSemaphore(getSemaphoreShortName(), getCollectionsClient(), getPool());
        redisQueueSemaphore.setQueueName(getSaveName());
        return redisQueueSemaphore;
    }

    private String getChannelName() {
        // Calls prefixName three times: the semaphore prefix wraps name, the queue prefix wraps
        // that, and the channel suffix is then added, with getKeyPrefix() in front.
        return getKeyPrefix() + prefixName(prefixName(BBQ_PREFIX, prefixName(BBQ_SEMAPHORE_PREFIX, name)), CHANNEL_SUFFIX);
    }
}
