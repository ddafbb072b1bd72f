package com.fr.collections.cluster.pubsub;

import com.fr.collections.cluster.client.StoreCollectionsClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Wakes the waiters of a lock when its holder unlocks: the waiters of one entry (node and lock)
 * share one listener on the client's lock channel, kept while any of them waits.
 */
public class LockPubSub {

    /**
     * The message that an unlock publishes.
     */
    public static Long unlockMessage = 0L;

    private final Map<String, LockEntry> entries = new HashMap<String, LockEntry>();

    public synchronized LockEntry getEntry(String entryName) {
        return entries.get(entryName);
    }

    public synchronized LockEntry subscribe(StoreCollectionsClient client, String entryName, String key) {
        LockEntry entry = entries.get(entryName);
        if (entry == null) {
            entry = new LockEntry();
            entries.put(entryName, entry);
            client.getLockChannel().subscribe(key, entry);
        }
        entry.acquire();
        return entry;
    }

    public synchronized void unsubscribe(StoreCollectionsClient client, LockEntry entry, String entryName, String key) {
        if (entry == null || entries.get(entryName) != entry) {
            return;
        }
        if (entry.release() == 0) {
            entries.remove(entryName);
            client.getLockChannel().unsubscribe(key, entry);
        }
    }
}
