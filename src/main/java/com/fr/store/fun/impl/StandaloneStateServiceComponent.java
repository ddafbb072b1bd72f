package com.fr.store.fun.impl;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.impl.StandaloneLock;
import com.fr.store.impl.StandaloneStore;

/**
 * The state service of one node, in memory, selected by "standalone".
 */
public class StandaloneStateServiceComponent extends AbstractStateServiceComponent {

    public static final String TYPE = "standalone";

    private static final Detector DETECTOR = new Detector() {
        @Override
        public String getType() {
            return TYPE;
        }

        /**
         * Nothing to connect to.
         */
        @Override
        public boolean testConnection() {
            return true;
        }
    };

    @Override
    public boolean accept(String type) {
        return TYPE.equals(type);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        return new StandaloneLock();
    }

    @Override
    public Store getStore() {
        return new StandaloneStore();
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StandaloneCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return DETECTOR;
    }

    @Override
    public CollectionsConfig getCollectionsConfig() {
        return new StandaloneCollectionsConfig();
    }

    /**
     * Tears down the current global collections client, as the other components do.
     */
    @Override
    public void destroy() {
        FineCollections.getInstance().getClient().destroy();
    }

    @Override
    public void init() {
    }
}
