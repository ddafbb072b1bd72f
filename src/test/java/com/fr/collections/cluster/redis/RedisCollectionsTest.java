package com.fr.collections.cluster.redis;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineRateLimiter;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.pubsub.FinePubSubCentre;
import com.fr.collections.cluster.pubsub.SubscribeLatch;
import com.fr.collections.cluster.pubsub.subscriber.BaseFineSubscriber;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.RedisTestServer;
import com.fr.store.fun.StateServiceComponentService;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.workspace.TemporaryHome;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import redis.clients.jedis.Jedis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The collections that FineCollections hands out once the state service runs on a real Redis
 * server; a second client of the same server stands for another node.
 */
public class RedisCollectionsTest {

    @ClassRule
    public static TemporaryHome home = new TemporaryHome();

    private static RedisTestServer server;
    private static FineCollectionClient client;
    private static StoreCollectionsClient otherNode;

    @BeforeClass
    public static void switchToRedis() throws Exception {
        server = RedisTestServer.start();
        Configurations.update(new WorkerAdaptor(RedisConfig.class) {
            @Override
            public void run() {
                RedisConfig.getInstance().setHost("127.0.0.1");
                RedisConfig.getInstance().setPort(server.getPort());
                RedisConfig.getInstance().setTableNamePrefix("__collections_test__");
            }
        });
        StateServiceComponentService.getInstance().switchTo("redis");
        client = FineCollections.getInstance().getClient();
        otherNode = new StoreCollectionsClient(RedisCollectionConfig.getInstance());
    }

    @AfterClass
    public static void switchBack() throws Exception {
        otherNode.destroy();
        StateServiceComponentService.getInstance().switchTo("standalone");
        server.close();
    }

    /**
     * Runs the task on another thread and answers what it returned, waiting at most 10 s.
     */
    private static <T> T onOtherThread(final Task<T> task) throws Exception {
        final BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        new Thread(() -> {
            try {
                Object value = task.call();
                result.add(value == null ? "null" : value);
            } catch (Exception e) {
                result.add(e);
            }
        }).start();
        Object value = result.poll(10, TimeUnit.SECONDS);
        if (value instanceof Exception) {
            throw (Exception) value;
        }
        return "null".equals(value) ? null : (T) value;
    }

    private interface Task<T> {
        T call() throws Exception;
    }

    @Test
    public void lockOfOneNodeKeepsTheOtherWaitingUntilItsUnlockMessage() throws Exception {
        final FineLock lock = client.getLock("job-lock");
        final FineLock otherLock = otherNode.getLock("job-lock");
        lock.lock();
        final AtomicLong takenAt = new AtomicLong();
        Thread waiter = new Thread(() -> {
            try {
                if (otherLock.tryLock(10, TimeUnit.SECONDS)) {
                    takenAt.set(System.currentTimeMillis());
                    otherLock.unlock();
                }
            } catch (InterruptedException ignored) {
            }
        });
        waiter.start();
        Thread.sleep(500);
        assertEquals(0, takenAt.get());
        long unlockedAt = System.currentTimeMillis();
        lock.unlock();
        waiter.join(10000);
        // woken by the message: long before the 30 s lease of the watchdog could run out
        assertTrue(takenAt.get() > 0 && takenAt.get() - unlockedAt < 2000);

        // a lock taken with a lease is not renewed by the watchdog
        lock.lock(300, TimeUnit.MILLISECONDS);
        assertTrue(otherLock.isLocked());
        Thread.sleep(1000);
        assertFalse(otherLock.isLocked());
        assertTrue(onOtherThread(() -> {
            boolean taken = otherLock.tryLock();
            otherLock.unlock();
            return taken;
        }));
    }

    @Test
    public void conditionSignalWakesAnAwait() throws Exception {
        final FineLock lock = client.getLock("job-condition");
        final Condition condition = lock.newCondition();
        // a wait that timed out leaves no stale entry for the signal below
        lock.lock();
        try {
            assertFalse(condition.await(100, TimeUnit.MILLISECONDS));
        } finally {
            lock.unlock();
        }
        final CountDownLatch waiting = new CountDownLatch(1);
        final AtomicLong left = new AtomicLong();
        Thread waiter = new Thread(() -> {
            lock.lock();
            try {
                waiting.countDown();
                left.set(condition.awaitNanos(TimeUnit.SECONDS.toNanos(10)));
            } catch (InterruptedException ignored) {
            } finally {
                lock.unlock();
            }
        });
        waiter.start();
        waiting.await();
        Thread.sleep(300);
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }
        waiter.join(10000);
        // woken early: the time left, in nanoseconds, is most of the 10 s
        assertTrue(left.get() > TimeUnit.SECONDS.toNanos(5));
        // a deadline already past is not a signal
        lock.lock();
        try {
            assertFalse(condition.awaitUntil(new java.util.Date(System.currentTimeMillis() - 1)));
        } finally {
            lock.unlock();
        }
    }

    @Test
    public void unlockByANonHolderThrowsAndAnInterruptedAwaitTakesTheLockBack() throws Exception {
        try {
            client.getLock("job-not-held").unlock();
            fail();
        } catch (IllegalMonitorStateException expected) {
            // not held
        }
        final FineLock lock = client.getLock("job-interrupted-await");
        final Condition condition = lock.newCondition();
        assertTrue(onOtherThread(() -> {
            lock.lock();
            try {
                Thread.currentThread().interrupt();
                condition.await();
                return false;
            } catch (InterruptedException e) {
                return lock.isHeldByCurrentThread();
            } finally {
                lock.unlock();
            }
        }));
    }

    @Test
    public void pathWriterWaitsWhileAParentIsRead() throws Exception {
        Lock parentRead = client.getRecursiveReadWriteLock("a").readLock();
        final Lock childWrite = otherNode.getRecursiveReadWriteLock("a", "b").writeLock();
        final Lock parentWrite = otherNode.getRecursiveReadWriteLock("a").writeLock();
        Lock childRead = client.getRecursiveReadWriteLock("a", "b").readLock();
        parentRead.lock();
        try {
            assertFalse(onOtherThread(() -> childWrite.tryLock(200, TimeUnit.MILLISECONDS)));
        } finally {
            parentRead.unlock();
        }
        assertTrue(onOtherThread(() -> {
            boolean taken = childWrite.tryLock(200, TimeUnit.MILLISECONDS);
            childWrite.unlock();
            return taken;
        }));
        // the reader of the child wakes the writer of its parent when it leaves
        childRead.lock();
        final AtomicLong takenAt = new AtomicLong();
        Thread writer = new Thread(() -> {
            try {
                if (parentWrite.tryLock(10, TimeUnit.SECONDS)) {
                    takenAt.set(System.currentTimeMillis());
                    parentWrite.unlock();
                }
            } catch (InterruptedException ignored) {
            }
        });
        writer.start();
        Thread.sleep(500);
        assertEquals(0, takenAt.get());
        long unlockedAt = System.currentTimeMillis();
        childRead.unlock();
        writer.join(10000);
        assertTrue(takenAt.get() > 0 && takenAt.get() - unlockedAt < 2000);
    }

    @Test
    public void semaphoresQueueAndLimiters() throws Exception {
        final FineSemaphore semaphore = client.getSemaphore("job-semaphore");
        assertTrue(semaphore.trySetPermits(1));
        assertTrue(onOtherThread(() -> semaphore.tryAcquire(100, TimeUnit.MILLISECONDS)));
        assertFalse(onOtherThread(() -> semaphore.tryAcquire(100, TimeUnit.MILLISECONDS)));
        semaphore.release();
        assertTrue(otherNode.getSemaphore("job-semaphore").tryAcquire(1, TimeUnit.SECONDS));

        FinePermitExpirableSemaphore expirable = client.getPermitExpirableSemaphore("job-expirable");
        assertTrue(expirable.trySetPermits(1));
        assertNotNull(expirable.acquire(500, TimeUnit.MILLISECONDS));
        assertNull(expirable.tryAcquire());
        // the lease ends and the permit is free again
        assertNotNull(otherNode.getPermitExpirableSemaphore("job-expirable").tryAcquire(5, TimeUnit.SECONDS));

        FineBoundedBlockingQueue<String> queue = client.getBoundedBlockingQueue("job-queue", 2);
        assertTrue(queue.offer("1"));
        assertTrue(queue.offer("2"));
        assertFalse(queue.offer("3"));
        assertEquals(0, queue.remainingCapacity());
        assertEquals("1", otherNode.getBoundedBlockingQueue("job-queue", 2).poll());
        assertTrue(queue.offer("3"));
        assertEquals(Arrays.asList("2", "3"), Arrays.asList(queue.toArray()));

        FineRateLimiter rate = client.getRateLimiter("job-rate");
        try {
            rate.tryAcquire();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("not init"));
        }
        rate.setRate(5);
        long start = System.nanoTime();
        for (int i = 0; i < 10; i++) {
            rate.acquire();
        }
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1700));
        assertEquals(5d, rate.getRate(), 0.001);
        // another program on the same server, with its own key prefix, has a limiter of its own
        RedisCollectionConfig otherProgram = new RedisCollectionConfig();
        otherProgram.setKeyPrefix("__other_program__");
        StoreCollectionsClient otherProgramClient = new StoreCollectionsClient(otherProgram);
        try {
            assertEquals(0d, otherProgramClient.getRateLimiter("job-rate").getRate(), 0);
        } finally {
            otherProgramClient.destroy();
        }

        FineTokenLimiter tokens = client.getTokenLimiter("job-tokens", null);
        tokens.setLimiter(3, 1, TimeUnit.SECONDS);
        assertTrue(tokens.tryAcquire());
        assertTrue(tokens.tryAcquire());
        assertTrue(tokens.tryAcquire());
        assertFalse(tokens.tryAcquire());
        // acquire waits for the next second and takes one of its tokens
        tokens.acquire();
        assertTrue(tokens.tryAcquire());
        assertTrue(tokens.tryAcquire());
        assertFalse(tokens.tryAcquire());
    }

    @Test
    public void mapAndListOnTheServer() throws Exception {
        FineMap<String, Integer> map = client.getMap("job-map");
        map.put("a", 1);
        assertNull(map.put("b", 2));
        assertEquals(Integer.valueOf(1), map.put("a", 3));
        FineMap<String, Integer> seen = otherNode.getMap("job-map");
        assertEquals(Integer.valueOf(3), seen.get("a"));
        Map<String, Integer> scanned = new HashMap<>();
        for (Map.Entry<String, Integer> entry : seen.entrySet()) {
            scanned.put(entry.getKey(), entry.getValue());
        }
        assertEquals(2, scanned.size());
        assertEquals(Integer.valueOf(2), scanned.get("b"));

        FineList<String> list = client.getList("job-list");
        list.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        assertEquals("b", list.set(1, "B"));
        assertEquals(Arrays.asList("a", "B", "c", "d", "e"), otherNode.<String>getList("job-list"));

        // set after previous() writes the element just read
        ListIterator<String> iterator = list.listIterator(2);
        assertEquals("B", iterator.previous());
        iterator.set("b");
        // a sub-list adds at its end, and a sub-list of it counts its offset once
        List<String> sub = list.subList(1, 3);
        sub.addAll(Arrays.asList("x"));
        assertEquals(Arrays.asList("a", "b", "c", "x", "d", "e"), otherNode.<String>getList("job-list"));
        // a sub-list reads, finds and copies its window alone
        assertArrayEquals(new Object[]{"b", "c", "x"}, sub.toArray());
        assertFalse(sub.contains("d"));
        assertEquals(2, sub.indexOf("x"));
        assertEquals("x", list.subList(1, 4).subList(1, 3).get(1));
    }

    @Test
    public void subListChangesStayInsideItsWindow() throws Exception {
        FineList<String> list = client.getList("job-sublist");
        list.addAll(Arrays.asList("a", "b", "c", "d"));
        List<String> sub = list.subList(1, 3);
        sub.add("x");
        assertTrue(sub.remove("b"));
        assertEquals(Arrays.asList("a", "c", "x", "d"), otherNode.<String>getList("job-sublist"));
        List<String> head = list.subList(0, 2);
        head.add(2, "y");
        head.clear();
        assertEquals(Arrays.asList("x", "d"), otherNode.<String>getList("job-sublist"));
        // after next(), previous() gives back the same element, and remove() drops it
        ListIterator<String> it = list.listIterator(1);
        assertTrue(it.hasPrevious());
        assertEquals("d", it.next());
        assertEquals("d", it.previous());
        it.remove();
        assertEquals(Arrays.asList("x"), otherNode.<String>getList("job-sublist"));
    }

    @Test
    public void subscriberOfOneNodeGetsWhatAnotherPublishes() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final CountDownLatch subscribed = new CountDownLatch(1);
        BaseFineSubscriber subscriber = new BaseFineSubscriber() {
            @Override
            public void onMessage(String channel, String message) {
                received.add(channel + "=" + message);
            }

            @Override
            public void onSubscribe(String channel, int subscribedChannels) {
                subscribed.countDown();
            }
        };
        client.getPubSubHub().subscribe(subscriber, "c");
        assertTrue(subscribed.await(5, TimeUnit.SECONDS));
        otherNode.getPubSubHub().publish("c", "hello");
        assertEquals("c=hello", received.poll(5, TimeUnit.SECONDS));
        subscriber.unsubscribe("c");

        // an unsubscribe right after the subscribe is not lost
        SubscribeLatch item = new SubscribeLatch("at-once");
        FinePubSubCentre.getInstance().subscribe(otherNode, "at-once", item);
        FinePubSubCentre.getInstance().unsubscribe(otherNode, "at-once", item);
        try (Jedis jedis = new Jedis("127.0.0.1", server.getPort())) {
            Thread.sleep(500);
            assertEquals("0", jedis.pubsubNumSub("at-once").get("at-once"));
        }
    }
}
