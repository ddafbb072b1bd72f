package com.fr.collections.api;

import java.util.concurrent.TimeUnit;

/**
 * A semaphore whose permits carry an id and may be leased: a leased permit comes back by itself
 * once its lease time has passed. The acquire methods answer the permit id, the release methods
 * take it back.
 */
public interface FinePermitExpirableSemaphore extends FineCollectionObject {

    String acquire() throws InterruptedException;

    String acquire(long leaseTime, TimeUnit unit) throws InterruptedException;

    /**
     * @return the permit id, or null when no permit is free
     */
    String tryAcquire();

    String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException;

    String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException;

    boolean tryRelease(String permitId);

    void release(String permitId);

    int availablePermits();

    boolean trySetPermits(int permits);

    void addPermits(int permits);

    boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit);
}
