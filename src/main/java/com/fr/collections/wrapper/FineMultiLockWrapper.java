package com.fr.collections.wrapper;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMultiLock;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a FineMultiLock and passes every call to t; the list of locks is kept to build the lock
 * again on another backend.
 */
public class FineMultiLockWrapper extends AbstractCollectionWrapper<FineMultiLock> implements FineMultiLock {

    public FineMultiLockWrapper(FineMultiLock fineMultiLock, List<FineLock> locks) {
        super(fineMultiLock, FineMultiLock.class, locks);
    }

    @Override
    public void lock() {
        t.lock();
    }

    @Override
    public void lockInterruptibly() throws InterruptedException {
        t.lockInterruptibly();
    }

    @Override
    public boolean tryLock() {
        return t.tryLock();
    }

    @Override
    public boolean tryLock(long time, @NotNull TimeUnit unit) throws InterruptedException {
        return t.tryLock(time, unit);
    }

    @Override
    public void unlock() {
        t.unlock();
    }

    @NotNull
    @Override
    public Condition newCondition() {
        return t.newCondition();
    }
}
