package com.fr.collections.api;

import java.util.concurrent.locks.ReadWriteLock;

/**
 * A read-write lock shared under its name.
 */
public interface FineReadWriteLock extends ReadWriteLock, FineCollectionObject {
}
