package com.fr.collections.api;

import java.util.concurrent.locks.Lock;

/**
 * One lock over a list of locks: it is held when all of them are.
 */
public interface FineMultiLock extends Lock, FineCollectionObject {
}
