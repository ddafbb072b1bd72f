package com.fr.collections.wrapper;

import com.fr.collections.api.FineCollectionObject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the Lock methods to the held lock t; the lock and multi-lock wrappers build on it.
 *
 * @param <L> the interface the wrapper implements
 */
public abstract class AbstractDelegatingLockWrapper<L extends Lock> extends AbstractCollectionWrapper<L> implements Lock {

    /**
     * @param params the argument besides the name that built t (the multi-lock's locks), or null
     */
    public AbstractDelegatingLockWrapper(L t, Class<? extends FineCollectionObject> interfaceType, Object params) {
        super(t, interfaceType, params);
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
