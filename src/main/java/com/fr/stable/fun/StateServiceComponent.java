/*
 * Gathers a component's shared services behind one type string: lock, store, collections client
 * and config, detector, and a socket store factory. accept tests a type name, and init and destroy
 * are lifecycle hooks.
 */
package com.fr.stable.fun;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.stable.fun.mark.Mutable;
import com.fr.store.Lock;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.corundumstudio.socketio.store.StoreFactory;

public interface StateServiceComponent extends Mutable {


    String XML_TAG = "StateServiceComponent";

    int CURRENT_LEVEL = 1;

    boolean accept(String type);

    String getType();

    Lock getLock();

    Store getStore();

    FineCollectionClient getCollectionsClient();

    Detector getDetector();

    @Deprecated
    StoreFactory getStoreFactory();

    CollectionsConfig getCollectionsConfig();

    void destroy();

    void init();
}
