package com.fr.store.impl.accessor;

import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;

/**
 * The one entry to the store's connections. The source behind it (a standalone pool or a cluster
 * client) is set when the state service switches, so callers that kept this pool reach the new
 * source.
 */
public class FineStorePool {

    private static final FineStorePool INSTANCE = new FineStorePool();

    private volatile FineStoreWrapper realClient;

    private FineStorePool() {
    }

    public static FineStorePool getPool() {
        return INSTANCE;
    }

    public static FineStorePool getInstance() {
        return INSTANCE;
    }

    public FineStore getResource() {
        FineStoreWrapper client = realClient;
        if (client == null) {
            throw new IllegalStateException("[StateService] No store is connected");
        }
        return client.getResource();
    }

    /**
     * Puts a new source in place and closes the one it replaces.
     */
    public synchronized void setRealClient(FineStoreWrapper client) {
        FineStoreWrapper old = this.realClient;
        this.realClient = client;
        if (old != null && old != client) {
            old.destroy();
        }
    }

    public synchronized void destroy() {
        if (realClient != null) {
            realClient.destroy();
            realClient = null;
        }
    }
}
