/*
 * Forwards every semaphore call to a field inherited from AbstractCollectionWrapper, with
 * arguments and results unchanged. Blocking in acquire, timeouts in tryAcquire and permit counting
 * all happen in the wrapped semaphore. No permit count is kept here, so availablePermits and
 * drainPermits always report the wrapped state.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FineSemaphore;

import java.util.concurrent.TimeUnit;

public class FineSemaphoreWrapper extends AbstractCollectionWrapper <FineSemaphore> implements FineSemaphore {

    public FineSemaphoreWrapper(FineSemaphore fineSemaphore) {
        super(fineSemaphore, FineSemaphore.class);
    }

    @Override
    public void acquire() throws InterruptedException {
        t.acquire();
    }

    @Override
    public void acquire(int permits) throws InterruptedException {
        // Blocks until the wrapped semaphore grants the permits; an interrupt propagates.
        t.acquire(permits);
    }

    @Override
    public boolean tryAcquire() {
        return t.tryAcquire();
    }

    @Override
    public boolean tryAcquire(int permits) {
        return t.tryAcquire(permits);
    }

    @Override
    public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
        return t.tryAcquire(timeout, unit);
    }

    @Override
    public boolean tryAcquire(int permits, long timeout, TimeUnit unit) throws InterruptedException {
        return t.tryAcquire(permits, timeout, unit);
    }

    @Override
    public void release() {
        t.release();
    }

    @Override
    public void release(int permits) {
        t.release(permits);
    }

    @Override
    public int availablePermits() {
        return t.availablePermits();
    }

    @Override
    public int drainPermits() {
        // Returns whatever count the wrapped semaphore reports for the drain.
        return t.drainPermits();
    }

    @Override
    public boolean trySetPermits(int permits) {
        // Returns false when the wrapped semaphore refuses the new count; nothing is retried here.
        return t.trySetPermits(permits);
    }

    @Override
    public void reducePermits(int reduction) {
        // Returns nothing, so the caller learns the new count only through availablePermits.
        t.reducePermits(reduction);
    }
}
