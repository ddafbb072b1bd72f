package com.fr.collections;

import com.fr.collections.api.FineAtomicInteger;
import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.FineRecursiveReadWriteLock;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.api.FineTokenLimiterConfig;
import com.fr.collections.api.SleepingStopwatch;
import com.fr.collections.base.DefaultSleepingStopwatch;
import com.fr.collections.base.DefaultTicketIssuer;
import com.fr.collections.cluster.pubsub.subscriber.BaseFineSubscriber;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FineCollectionsTest {

    private final FineCollectionClient client = FineCollections.getInstance().getClient();

    /**
     * Runs the task on another thread and answers what it returned, waiting at most 5 s.
     */
    private static <T> T onOtherThread(final Callable<T> task) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        thread.start();
        thread.join(5000);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (T) result.get();
    }

    private interface Callable<T> {
        T call() throws Exception;
    }

    @Test
    public void collectionsKeepTheirWrappersAcrossAClientSwap() throws Exception {
        FineMap<String, Integer> map = client.getMap("facade-map");
        FineList<String> list = client.getList("facade-list");
        FineAtomicInteger counter = client.getAtomicInteger("facade-counter");
        FineBoundedBlockingQueue<String> queue = client.getBoundedBlockingQueue("facade-queue", 2);
        FineTokenLimiter limiter = client.getTokenLimiter("facade-limiter", null);
        FineRecursiveReadWriteLock pathLock = client.getRecursiveReadWriteLock("facade", "path");
        Lock oldReadLock = pathLock.readLock();

        map.put("a", 1);
        list.add("x");
        assertEquals(1, counter.incrementAndGet());
        assertTrue(queue.offer("1"));
        assertTrue(queue.offer("2"));
        assertFalse(queue.offer("3"));
        limiter.setLimiter(1, 1, TimeUnit.HOURS);
        assertEquals(Integer.valueOf(1), map.get("a"));
        assertEquals("x", list.get(0));

        FineCollections.getInstance().setFineCollectionClient(new StandaloneCollectionsClient(), new StandaloneCollectionsConfig());

        // the same wrappers, each now on an empty object of the new backend
        assertSame(map, client.getMap("facade-map"));
        assertSame(counter, client.getAtomicInteger("facade-counter"));
        assertNull(map.get("a"));
        assertTrue(list.isEmpty());
        assertEquals(0, counter.get());
        assertEquals(2, queue.remainingCapacity());
        // a limiter built with a null config and a lock built from a path are rebound too
        assertFalse(limiter.isInit());
        assertNotSame(oldReadLock, pathLock.readLock());
    }

    @Test
    public void lockKeepsOthersOutAndSignalsItsCondition() throws Exception {
        final FineLock lock = client.getLock("job-lock");
        lock.lock();
        try {
            assertFalse(onOtherThread(() -> lock.tryLock()));
            assertFalse(onOtherThread(() -> lock.tryLock(100, TimeUnit.MILLISECONDS)));
        } finally {
            lock.unlock();
        }
        assertTrue(onOtherThread(() -> {
            boolean taken = lock.tryLock(100, TimeUnit.MILLISECONDS);
            lock.unlock();
            return taken;
        }));

        final Condition condition = lock.newCondition();
        final CountDownLatch waiting = new CountDownLatch(1);
        final AtomicBoolean woken = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            lock.lock();
            try {
                waiting.countDown();
                woken.set(condition.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException ignored) {
            } finally {
                lock.unlock();
            }
        });
        waiter.start();
        waiting.await();
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }
        waiter.join(5000);
        assertTrue(woken.get());
    }

    @Test
    public void recursiveWriterWaitsForAReaderOfItsParent() throws Exception {
        Lock parentRead = client.getRecursiveReadWriteLock("a").readLock();
        final Lock childWrite = client.getRecursiveReadWriteLock("a", "b").writeLock();
        parentRead.lock();
        try {
            assertFalse(onOtherThread(() -> childWrite.tryLock(100, TimeUnit.MILLISECONDS)));
        } finally {
            parentRead.unlock();
        }
        assertTrue(onOtherThread(() -> {
            boolean taken = childWrite.tryLock(100, TimeUnit.MILLISECONDS);
            childWrite.unlock();
            return taken;
        }));
    }

    @Test
    public void semaphoresLetInAsManyAsTheirPermits() throws Exception {
        final FineSemaphore semaphore = client.getSemaphore("job-semaphore");
        assertTrue(semaphore.trySetPermits(1));
        assertTrue(onOtherThread(() -> semaphore.tryAcquire(100, TimeUnit.MILLISECONDS)));
        assertFalse(onOtherThread(() -> semaphore.tryAcquire(100, TimeUnit.MILLISECONDS)));
        semaphore.release();
        assertTrue(semaphore.tryAcquire());

        final FinePermitExpirableSemaphore expirable = client.getPermitExpirableSemaphore("job-expirable");
        assertTrue(expirable.trySetPermits(1));
        assertNotNull(expirable.acquire(2, TimeUnit.SECONDS));
        assertNull(expirable.tryAcquire());
        // the lease ends and the permit is free again
        assertNotNull(onOtherThread(() -> expirable.tryAcquire(5, TimeUnit.SECONDS)));
    }

    @Test
    public void expirableSemaphoreReleasesWhileAnotherThreadWaits() throws Exception {
        final FinePermitExpirableSemaphore semaphore = client.getPermitExpirableSemaphore("waited-expirable");
        semaphore.trySetPermits(1);
        final String held = semaphore.acquire();
        final BlockingQueue<String> acquired = new LinkedBlockingQueue<>();
        Thread waiter = new Thread(() -> {
            try {
                acquired.add(semaphore.acquire());
            } catch (InterruptedException ignored) {
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        Thread.sleep(100);
        Thread releaser = new Thread(() -> semaphore.release(held));
        releaser.setDaemon(true);
        releaser.start();
        assertNotNull(acquired.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void expirableSemaphoreReleasesAPermitWhoseLeaseWasUpdated() throws Exception {
        FinePermitExpirableSemaphore semaphore = client.getPermitExpirableSemaphore("updated-expirable");
        semaphore.trySetPermits(3);
        String first = semaphore.acquire(10, TimeUnit.SECONDS);
        semaphore.acquire(20, TimeUnit.SECONDS);
        semaphore.acquire(30, TimeUnit.SECONDS);
        assertTrue(semaphore.updateLeaseTime(first, 40, TimeUnit.SECONDS));
        assertTrue(semaphore.tryRelease(first));
        assertEquals(1, semaphore.availablePermits());
    }

    @Test
    public void rateLimiterSpacesAcquiresByItsRate() {
        FineRateLimiter limiter = client.getRateLimiter("job-rate");
        long start = System.nanoTime();
        limiter.setRate(5);
        for (int i = 0; i < 10; i++) {
            limiter.acquire();
        }
        // the first is free, the nine others come 200 ms apart (or a permit stored while idle
        // saves one wait that the idle time took)
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 1750);
    }

    @Test
    public void rateLimiterRescalesStoredPermitsToANewBurst() throws Exception {
        FineRateLimiter limiter = client.getRateLimiter("rescaled-rate");
        SleepingStopwatch stopwatch = new DefaultSleepingStopwatch();
        limiter.setRate(5, stopwatch);
        Thread.sleep(300);
        // one stored permit of a maximum of 1 becomes 10 of a maximum of 10
        limiter.setRate(5, 2.0, stopwatch);
        assertTrue(limiter.tryAcquire(10));
        assertTrue(limiter.tryAcquire());
    }

    @Test
    public void tokenLimiterGrantsItsTokensPerWindow() {
        FineTokenLimiter limiter = client.getTokenLimiter("job-token",
                new FineTokenLimiterConfig(3, 1, TimeUnit.SECONDS, null, new DefaultTicketIssuer()));
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());

        // a blocking acquire waits for the next window and takes a token of it
        FineTokenLimiter single = client.getTokenLimiter("job-token-single", null);
        single.setLimiter(1, 300, TimeUnit.MILLISECONDS);
        assertTrue(single.tryAcquire());
        assertTrue(single.acquire() > 0);
        assertFalse(single.tryAcquire());
    }

    @Test
    public void subscriberHearsItsChannelUntilItUnsubscribes() throws Exception {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final CountDownLatch subscribed = new CountDownLatch(1);
        BaseFineSubscriber subscriber = new BaseFineSubscriber() {
            @Override
            public void onMessage(String channel, String message) {
                messages.add(channel + ":" + message);
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
            }
        };
        client.getPubSubHub().subscribe(subscriber, "c");
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));
        client.getPubSubHub().publish("other", "x");
        client.getPubSubHub().publish("c", "hello");
        assertEquals("c:hello", messages.poll(5, TimeUnit.SECONDS));

        subscriber.unsubscribe("c");
        client.getPubSubHub().publish("c", "late");
        assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
    }
}
