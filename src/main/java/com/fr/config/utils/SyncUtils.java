package com.fr.config.utils;

import com.fr.transaction.SyncManager;

/**
 * State of the configuration transaction on the current thread.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * @return whether a configuration transaction is open on this thread, so that saves are pooled
     *         until it is submitted
     */
    public static boolean getStatus() {
        return SyncManager.isSyncing();
    }
}
