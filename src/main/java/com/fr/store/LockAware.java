package com.fr.store;

/**
 * Told the lock it works with.
 */
public interface LockAware {

    void setLock(Lock lock);
}
