/*
 * Forwards the read, write and promote lock requests to a field inherited from
 * AbstractCollectionWrapper and returns the wrapped Lock objects themselves, so locking and
 * unlocking act directly on them.
 */
package com.fr.collections.wrapper;

import com.fr.collections.api.FineRecursiveReadWriteLock;

import java.util.concurrent.locks.Lock;

public class FineRecursiveReadWriteLockWrapper extends AbstractCollectionWrapper <FineRecursiveReadWriteLock> implements FineRecursiveReadWriteLock {

    public FineRecursiveReadWriteLockWrapper(FineRecursiveReadWriteLock fineLock) {
        super(fineLock, FineRecursiveReadWriteLock.class);
    }

    @Override
    public Lock readLock() {
        return t.readLock();
    }

    @Override
    public Lock writeLock() {
        return t.writeLock();
    }


    @Override
    public Lock promoteLock() {
        // The promote lock comes from the wrapped object unchanged, so no logic here moves a read
        // hold to a write hold.
        return t.promoteLock();
    }
}
