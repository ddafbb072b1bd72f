package com.fr.store.impl.accessor.api;

/**
 * A source of store connections (a connection pool or a cluster client) that FineStorePool hands
 * its callers.
 */
public interface FineStoreWrapper {

    /**
     * @return a connection, to be given back with FineStore.close()
     */
    FineStore getResource();

    /**
     * Closes every connection of this source.
     */
    void destroy();
}
