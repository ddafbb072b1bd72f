/*
 * Hierarchical lock offering read, write and promote locks, with shared constants for key prefix,
 * S/X mode letters, path separator and reader limit.
 */
package com.fr.collections.api;

import java.util.concurrent.locks.Lock;

public interface FineRecursiveReadWriteLock extends FineCollectionObject {
    public static final String RSC_RW_LOCK_PREFIX = "rcs_rw_lock";
    public static final String LOCK_MODE_S = "S";
    public static final String LOCK_MODE_X = "X";
    public static final String PATH_SEPARATOR = "/";
    public static final int READER_LIMIT = 50;
    Lock readLock();
    Lock writeLock();
    Lock promoteLock();
    
}
