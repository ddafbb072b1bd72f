/*
 * Forwards every call of the permit-expirable semaphore interface to a field inherited from
 * AbstractCollectionWrapper, unchanged. The acquire methods return a String permit id, and that id
 * is what tryRelease, release and updateLeaseTime take back, so callers must keep it for as long
 * as they hold the permit. Lease and wait handling are left to the wrapped semaphore.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FinePermitExpirableSemaphore;

import java.util.concurrent.TimeUnit;

public class FinePermitExpirableSemaphoreWrapper extends AbstractCollectionWrapper <FinePermitExpirableSemaphore> implements FinePermitExpirableSemaphore {


    public FinePermitExpirableSemaphoreWrapper(FinePermitExpirableSemaphore finePermitExpirableSemaphore) {
        super(finePermitExpirableSemaphore, FinePermitExpirableSemaphore.class);
    }

    @Override
    public String acquire() throws InterruptedException {
        return t.acquire();
    }

    @Override
    public String acquire(long leaseTime, TimeUnit unit) throws InterruptedException {
        // The lease time bounds how long the acquired permit is held, per the parameter name, and
        // is handed over without checks.
        return t.acquire(leaseTime, unit);
    }

    @Override
    public String tryAcquire() {
        // The String result comes straight from the wrapped semaphore; this class does not check
        // it before returning.
        return t.tryAcquire();
    }

    @Override
    public String tryAcquire(long waitTime, TimeUnit unit) throws InterruptedException {
        return t.tryAcquire(waitTime, unit);
    }

    @Override
    public String tryAcquire(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        return t.tryAcquire(waitTime, leaseTime, unit);
    }

    @Override
    public boolean tryRelease(String permitId) {
        // Returns the wrapped result as a boolean, unlike release, which returns nothing.
        return t.tryRelease(permitId);
    }

    @Override
    public void release(String permitId) {
        t.release(permitId);
    }

    @Override
    public int availablePermits() {
        return t.availablePermits();
    }

    @Override
    public boolean trySetPermits(int permits) {
        return t.trySetPermits(permits);
    }

    @Override
    public void addPermits(int permits) {
        t.addPermits(permits);
    }

    @Override
    public boolean updateLeaseTime(String permitId, long leaseTime, TimeUnit unit) {
        return t.updateLeaseTime(permitId, leaseTime, unit);
    }
}
