/*
 * Provides the semaphore used by a bounded blocking queue. Before each call the caller sets the
 * queue name and either one element or a collection of them through setters, so that per-call
 * state lives in fields. tryAcquire runs a queue script with those elements against the
 * capacity-counter key and returns its boolean reply. tryRelease runs the counterpart script and
 * returns its raw reply, null meaning nothing was available. The timed tryRelease retries that
 * script, waiting between attempts on a latch fed by channel messages, until a value comes back or
 * the time budget runs out.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 有界阻塞队列使用的信号量
 *
 */
public class RedisQueueSemaphore extends RedisSemaphore {

    /**
     * Prefix used by getSaveName for this queue's name.
     */
    private static final String BBQ_PREFIX = "bounded_blocking_queue";

    private String queueName;

    private Object value;

    /**
     * When non-null, values is used instead of value by tryAcquire.
     */
    private Collection<?> values;

    public RedisQueueSemaphore(String name, StoreCollectionsClient collectionsClient, FineStorePool keysPool) {
        super(name, collectionsClient, keysPool);
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setValues(Collection<?> values) {
        this.values = values;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    @Override
    public String getSaveName() {
        return prefixName(BBQ_PREFIX, name);
    }

    @Override
    public boolean tryAcquire(int permits) {
        String channelName = getChannelName();
        List<byte[]> list;
        // Argument layout for the script: queue name, channel, element count, then each encoded
        // element.
        if (values != null) {
            list = new ArrayList<>(3 + values.size());
            list.add(encodeString(queueName));
            list.add(encodeString(channelName));
            list.add(encodeIntParameter(values.size()));
            for (Object ele : values) {
                list.add(encodeValue(ele));
            }
        } else {
            list = new ArrayList<>(3);
            list.add(encodeString(queueName));
            list.add(encodeString(channelName));
            // A single element is sent with a count of 1.
            list.add(encodeIntParameter(1));
            list.add(encodeValue(value));
        }
        // Scripts come from the "redis_queue" group rather than this class's own group.
        String scriptByID = getScriptById("redis_queue", "redisQueueSemaphoreTryAcquire");
        // The key is the queue's capacity counter: the prefixed name, not getSaveName().
        Object value = eval(encodeString(scriptByID), Arrays.asList(encodeString(getKeyPrefix() + name)), list);

        return BOOLEAN_CONVERTOR.convert(value);
    }

    /**
     * One attempt: the script receives the queue name, a count of 1 and the channel, and its reply
     * is returned unconverted.
     */
    public Object tryRelease() {
        String channelName = getChannelName();
        String scriptByID = getScriptById("redis_queue", "redisQueueSemaphoreTryRelease");
        return eval(encodeString(scriptByID), Arrays.asList(encodeString(getKeyPrefix() + name)), Arrays.asList(encodeString(queueName), encodeIntParameter(1), encodeString(channelName)));
    }


    public Object tryRelease(long timeOut, TimeUnit unit) throws InterruptedException {
        // A negative timeout means wait without limit; for example -1 gives Long.MAX_VALUE, and 2
        // SECONDS gives 2000 ms.
        long time = Float.valueOf(timeOut).compareTo(0F) < 0 ? Long.MAX_VALUE : unit.toMillis(timeOut);
        //尝试获取
        long current = System.currentTimeMillis();
        Object value = tryRelease();

        //成功获取
        if (value != null) {
            return value;
        }
        long elapsed = System.currentTimeMillis() - current;
        time -= elapsed;
        // The check is "< 0", so a budget of exactly zero still goes on to another attempt.
        if (time < 0) {
            return null;
        }

        long threadId = Thread.currentThread().getId();
        BlockingQueueSemaphoreSubscribeItem item = createSubscribeItem(threadId);

        current = System.currentTimeMillis();
        subscribe(threadId, item);
        //先在此阻塞，直到订阅成功
        item.getLatch().acquire(1);
        try {
            elapsed = System.currentTimeMillis() - current;
            time -= elapsed;
            if (time < 0) {
                return null;
            }

            while (true) {
                long currentTime = System.currentTimeMillis();
                Object v = tryRelease();
                //成功获取
                if (v != null) {
                    return v;
                }

                elapsed = System.currentTimeMillis() - currentTime;
                time -= elapsed;

                if (time < 0) {
                    return null;
                }

                // waiting for message
                currentTime = System.currentTimeMillis();
                // Waits for a channel message or the rest of the budget, then loops to retry the
                // script.
                item.getLatch().tryAcquire(1, time, TimeUnit.MILLISECONDS);

                elapsed = System.currentTimeMillis() - currentTime;
                time -= elapsed;
                if (time < 0) {
                    return null;
                }
            }
        } finally {
            // Removes the subscription however the method exits.
            unsubscribe(threadId, item);
        }
    }

    private BlockingQueueSemaphoreSubscribeItem createSubscribeItem(long threadName) {
        // The item is named after the channel, not after the thread.
        return new BlockingQueueSemaphoreSubscribeItem(getChannelName());
    }

    @Override
    protected String getChannelName() {
        // The parent's channel name gets the key prefix in front of it here.
        return getKeyPrefix() + super.getChannelName();
    }

    static class BlockingQueueSemaphoreSubscribeItem extends SubscribeLatch {

        /**
         * Ensures only the first onSubscribe callback releases a permit; later callbacks are
         * ignored.
         */
        private boolean start = false;

        BlockingQueueSemaphoreSubscribeItem(String channelName) {
            super(channelName);
        }

        @Override
        public void onSubscribe(String channel, int subscribedChannels) {
            if (!start) {
                start = true;
                getLatch().release(1);
            }
        }

        @Override
        public void onMessage(String message) {
            // Each message is parsed as an integer and releases that many permits to wake the
            // waiting tryRelease.
            getLatch().release(Integer.parseInt(message));
        }
    }
}
