package com.fr.store.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lock of one node: the keys taken, by namespace, in memory.
 */
public class StandaloneLock extends AbstractLock {

    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    private static String lockKey(String namespace, String key) {
        return namespace + "|" + key;
    }

    @Override
    public boolean setIfNotExist(String namespace, String key, Object value) {
        return locks.putIfAbsent(lockKey(namespace, key), value == null ? Boolean.TRUE : value) == null;
    }

    @Override
    public boolean deleteLock(String namespace, String key) {
        locks.remove(lockKey(namespace, key));
        return true;
    }
}
