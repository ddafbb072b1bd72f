package com.fr.collections.utils;

import com.fr.collections.FineCollections;

/**
 * Takes and gives back the lock of a name from the current collections client.
 */
public class FineLockUtils {

    private FineLockUtils() {
    }

    public static void lockViaFineLock(String name) {
        FineCollections.getInstance().getClient().getLock(name).lock();
    }

    public static void unlockViaFineLock(String name) {
        FineCollections.getInstance().getClient().getLock(name).unlock();
    }
}
