package com.fr.collections.wrapper;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMultiLock;

import java.util.List;

/**
 * Wraps a FineMultiLock and passes every call to t; the list of locks is kept to build the lock
 * again on another backend.
 */
public class FineMultiLockWrapper extends AbstractDelegatingLockWrapper<FineMultiLock> implements FineMultiLock {

    public FineMultiLockWrapper(FineMultiLock fineMultiLock, List<FineLock> locks) {
        super(fineMultiLock, FineMultiLock.class, locks);
    }
}
