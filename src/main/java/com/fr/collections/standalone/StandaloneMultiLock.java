package com.fr.collections.standalone;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMultiLock;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Takes all the given locks in list order and gives them back in reverse order; a failed try
 * gives back the ones it took.
 */
public class StandaloneMultiLock implements FineMultiLock, StandaloneObject {

    private final List<FineLock> locks;

    public StandaloneMultiLock(List<FineLock> locks) {
        this.locks = new ArrayList<>(locks);
    }

    @Override
    public void lock() {
        for (FineLock lock : locks) {
            lock.lock();
        }
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        int taken = 0;
        try {
            for (FineLock lock : locks) {
                lock.lockInterruptibly();
                taken++;
            }
        } catch (InterruptedException e) {
            unlock(taken);
            throw e;
        }
    }

    @Override
    public boolean tryLock() {
        int taken = 0;
        for (FineLock lock : locks) {
            if (!lock.tryLock()) {
                unlock(taken);
                return false;
            }
            taken++;
        }
        return true;
    }

    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(time);
        int taken = 0;
        try {
            for (FineLock lock : locks) {
                if (!lock.tryLock(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) {
                    unlock(taken);
                    return false;
                }
                taken++;
            }
        } catch (InterruptedException e) {
            unlock(taken);
            throw e;
        }
        return true;
    }

    @Override
    public void unlock() {
        unlock(locks.size());
    }

    private void unlock(int count) {
        ListIterator<FineLock> iterator = locks.listIterator(count);
        while (iterator.hasPrevious()) {
            iterator.previous().unlock();
        }
    }

    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException();
    }
}
