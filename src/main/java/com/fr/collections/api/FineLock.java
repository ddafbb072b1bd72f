/*
 * Lock that extends the standard Lock with timed lease variants, forced unlock, hold queries and
 * destroy, plus optional listener hooks for lock events.
 */
package com.fr.collections.api;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public interface FineLock extends Lock,FineCollectionObject {

    void lockInterruptibly(long timeout, TimeUnit unit) throws InterruptedException;
    void lock(long timeout, TimeUnit unit);
    boolean forceUnlock();
    boolean isLocked();
    boolean isHeldByThread(long id);
    boolean isHeldByCurrentThread();
    int getHoldCount();
    void destroy();
    boolean tryLock(long waitTimeout, long lockTimeout,TimeUnit unit) throws InterruptedException;

    /**
     * Both hooks do nothing by default; implementations that support events override them.
     */
    default void whenLoseLock(FineLockListener listener) {

    }
    default void listenLockEvent(FineLockEvent event, FineLockListener listener) {

    }
}
