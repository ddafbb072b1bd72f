package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.standalone.StandaloneObject;
import com.fr.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;
import java.util.concurrent.locks.Condition;

/**
 * Single-node re-entrant lock. A lock taken with a lease time is released by itself when the lease
 * ends, like the lock of the distributed backend.
 */
public class StandaloneLock implements FineLock, StandaloneObject {

    private static final ScheduledExecutorService LEASE_TIMER = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("StandaloneLockLease", true));

    /**
     * Release argument that frees the lock whoever holds it.
     */
    private static final int FORCE = Integer.MIN_VALUE;

    private final Sync sync = new Sync();

    /**
     * Counts the first acquisitions, so that a lease only ends the hold it was given for.
     */
    private final AtomicLong generation = new AtomicLong();

    @Override
    public void lock() {
        sync.acquire(1);
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        sync.acquireInterruptibly(1);
    }

    @Override
    public boolean tryLock() {
        return sync.tryAcquire(1);
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        return sync.tryAcquireNanos(1, unit.toNanos(time));
    }

    @Override
    public void unlock() {
        sync.release(1);
    }

    @Override
    public Condition newCondition() {
        return sync.newCondition();
    }

    @Override
    public void lockInterruptibly(long leaseTime, TimeUnit unit) throws InterruptedException {
        lockInterruptibly();
        lease(leaseTime, unit);
    }

    @Override
    public void lock(long leaseTime, TimeUnit unit) {
        lock();
        lease(leaseTime, unit);
    }

    @Override
    public boolean tryLock(long waitTimeout, long lockTimeout, TimeUnit unit) throws InterruptedException {
        if (!tryLock(waitTimeout, unit)) {
            return false;
        }
        lease(lockTimeout, unit);
        return true;
    }

    /**
     * A lease of -1 keeps the lock until unlock.
     */
    private void lease(long leaseTime, TimeUnit unit) {
        if (leaseTime == -1) {
            return;
        }
        final long current = generation.get();
        LEASE_TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                if (generation.get() == current && sync.isLocked()) {
                    sync.release(FORCE);
                }
            }
        }, leaseTime, unit);
    }

    @Override
    public boolean forceUnlock() {
        if (!sync.isLocked()) {
            return false;
        }
        sync.release(FORCE);
        return true;
    }

    @Override
    public boolean isLocked() {
        return sync.isLocked();
    }

    @Override
    public boolean isHeldByThread(long id) {
        Thread owner = sync.owner();
        return owner != null && owner.getId() == id;
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return sync.owner() == Thread.currentThread();
    }

    @Override
    public int getHoldCount() {
        return isHeldByCurrentThread() ? sync.holds() : 0;
    }

    /**
     * Nothing is held outside this object.
     */
    @Override
    public void destroy() {
    }

    private final class Sync extends AbstractQueuedSynchronizer {

        private static final long serialVersionUID = 6024128717367523853L;

        private volatile Thread owner;

        @Override
        protected boolean tryAcquire(int acquires) {
            Thread current = Thread.currentThread();
            int c = getState();
            if (c == 0) {
                if (compareAndSetState(0, acquires)) {
                    owner = current;
                    generation.incrementAndGet();
                    return true;
                }
                return false;
            }
            if (owner == current) {
                setState(c + acquires);
                return true;
            }
            return false;
        }

        @Override
        protected boolean tryRelease(int releases) {
            if (releases == FORCE) {
                owner = null;
                setState(0);
                return true;
            }
            if (owner != Thread.currentThread()) {
                throw new IllegalMonitorStateException();
            }
            int c = getState() - releases;
            if (c == 0) {
                owner = null;
            }
            setState(c);
            return c == 0;
        }

        @Override
        protected boolean isHeldExclusively() {
            return owner == Thread.currentThread();
        }

        Condition newCondition() {
            return new ConditionObject();
        }

        boolean isLocked() {
            return getState() != 0;
        }

        Thread owner() {
            return getState() == 0 ? null : owner;
        }

        int holds() {
            return getState();
        }
    }
}
