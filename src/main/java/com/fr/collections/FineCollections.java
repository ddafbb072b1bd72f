/*
 * Process-wide holder of the collections client. Callers always get the same wrapper from
 * getClient, while setFineCollectionClient swaps the real client and the configuration behind it.
 * A store-collection destroy event destroys the wrapper.
 */
package com.fr.collections;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineCollectionClientWrapper;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.ListenerAdaptor;
import com.fr.store.impl.accessor.enevt.FineStateServiceEvent;

public class FineCollections {

    private static final FineCollections INSTANCE = new FineCollections();

    private final FineCollectionClientWrapper collectionClientWrapper = new FineCollectionClientWrapper();

    public static FineCollections getInstance() {
        return INSTANCE;
    }

    private FineCollections() {
        // The destroy listener is registered when the singleton is created, so destroy events are
        // handled from class initialization on.
        init();
    }

    private void init() {
        EventDispatcher.listen(FineStateServiceEvent.DESTROY_STORE_COLLECTION, new ListenerAdaptor<Object>() {
            @Override
            protected void on(Event<Object> event) {
                collectionClientWrapper.destroy();
            }
        });
    }

    public FineCollectionClient getClient() {
        return collectionClientWrapper;
    }

    /**
     * Starts as a standalone configuration until a client and a config are set.
     */
    private CollectionsConfig collectionsConfig = new StandaloneCollectionsConfig();

    public synchronized void setFineCollectionClient(FineCollectionClient collectionClient, CollectionsConfig collectionsConfig) {
        // Both arguments are checked before any field changes, so a null argument leaves the
        // previous client and config in place.
        if (collectionsConfig == null) {
            throw new NullPointerException("[StateService] Collections config is null");
        }
        if (collectionClient == null) {
            throw new NullPointerException("[StateService] Collections client is null");
        }
        this.collectionsConfig = collectionsConfig;

        collectionClientWrapper.setRealClient(collectionClient);
        // The env-change hooks run in the order before, change, after, and the finally block runs
        // afterEnvChange even if envChange throws.
        try {
            collectionClientWrapper.beforeEnvChange();
            collectionClientWrapper.envChange(this.collectionsConfig);
        } finally {
            collectionClientWrapper.afterEnvChange();
        }
    }
}
