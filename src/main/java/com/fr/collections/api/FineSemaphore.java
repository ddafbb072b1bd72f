package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * A counting semaphore shared under its name.
 */
public interface FineSemaphore extends FineCollectionObject {

    void acquire() throws InterruptedException;

    void acquire(int permits) throws InterruptedException;

    boolean tryAcquire();

    boolean tryAcquire(int permits);

    boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException;

    boolean tryAcquire(int permits, long timeout, TimeUnit unit) throws InterruptedException;

    void release();

    void release(int permits);

    int availablePermits();

    /**
     * Takes every permit available now.
     *
     * @return the number of permits taken
     */
    int drainPermits();

    /**
     * Sets the number of permits.
     *
     * @return whether the permits were set
     */
    boolean trySetPermits(int permits);

    void reducePermits(int reduction);
}
