package com.fr.collections.cluster.redis.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMultiLock;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Holds several locks as one: they are taken in list order and given back in reverse order; a
 * try that fails on one lock gives back the ones it took.
 */
public class RedisMultiLock implements FineMultiLock {

    private final List<FineLock> locks;

    public RedisMultiLock(List<FineLock> locks) {
        this.locks = new ArrayList<FineLock>(locks);
    }

    @Override
    public void lock() {
        for (FineLock lock : locks) {
            lock.lock();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        List<FineLock> taken = new ArrayList<FineLock>();
        try {
            for (FineLock lock : locks) {
                lock.lockInterruptibly();
                taken.add(lock);
            }
        } catch (InterruptedException e) {
            unlock(taken);
            throw e;
        }
    }

    @Override
    public boolean tryLock() {
        List<FineLock> taken = new ArrayList<FineLock>();
        for (FineLock lock : locks) {
            if (!lock.tryLock()) {
                unlock(taken);
                return false;
            }
            taken.add(lock);
        }
        return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        long deadline = System.currentTimeMillis() + unit.toMillis(time);
        List<FineLock> taken = new ArrayList<FineLock>();
        try {
            for (FineLock lock : locks) {
                long left = Math.max(deadline - System.currentTimeMillis(), 0L);
                if (!lock.tryLock(left, TimeUnit.MILLISECONDS)) {
                    unlock(taken);
                    return false;
                }
                taken.add(lock);
            }
        } catch (InterruptedException e) {
            unlock(taken);
            throw e;
        }
        return true;
    }

    @Override
    public void unlock() {
        unlock(locks);
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }

    private static void unlock(List<FineLock> taken) {
        ListIterator<FineLock> iterator = taken.listIterator(taken.size());
        while (iterator.hasPrevious()) {
            iterator.previous().unlock();
        }
    }
}
