package com.fr.collections.wrapper;

import com.fr.collections.api.FineReadWriteLock;

import java.util.concurrent.locks.Lock;

/**
 * Wraps a FineReadWriteLock and returns t's read and write locks.
 */
public class FineReadWriteLockWrapper extends AbstractCollectionWrapper<FineReadWriteLock> implements FineReadWriteLock {

    public FineReadWriteLockWrapper(FineReadWriteLock fineReadWriteLock) {
        super(fineReadWriteLock, FineReadWriteLock.class);
    }

    @Override
    public Lock readLock() {
        return t.readLock();
    }

    @Override
    public Lock writeLock() {
        return t.writeLock();
    }
}
