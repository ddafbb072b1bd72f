package com.fr.io.sync.cluster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The digests of the files this node last wrote for other nodes, so the watcher's report of such a
 * write is not sent back to the cluster.
 */
public class SyncDeduplicationHub {

    private static final SyncDeduplicationHub INSTANCE = new SyncDeduplicationHub();

    private final Map<String, String> persisted = new ConcurrentHashMap<String, String>();

    private SyncDeduplicationHub() {
    }

    public static SyncDeduplicationHub getInstance() {
        return INSTANCE;
    }

    void record(String key, String digest) {
        persisted.put(key, digest);
    }

    /**
     * Whether the key was last written for another node with that digest; the record is used up.
     */
    boolean consume(String key, String digest) {
        return digest.equals(persisted.remove(key));
    }

    public void close() {
        persisted.clear();
    }
}
