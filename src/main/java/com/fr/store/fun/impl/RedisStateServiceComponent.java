/*
 * Supplies the single-node Redis kind of state-service component, with the same shape as the
 * cluster variant. It provides a Redis lock, a state store and collections client, and the shared
 * Redis detector. The collections config is copied field by field from RedisConfig, including the
 * database index.
 */
package com.fr.store.fun.impl;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.StateStore;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.detector.impl.RedisDetector;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.store.impl.redis.RedisLock;
import com.fr.workspace.WorkContext;

public class RedisStateServiceComponent extends AbstractStateServiceComponent {

    /**
     * Public type name used for registry duplicate checks and for matching the requested service
     * name.
     */
    public static final String TYPE = "redis";

    @Override
    public boolean accept(String stateServiceName) {
        // Accepts only the exact name "redis", and only on a local workspace.
        return TYPE.equals(stateServiceName) && WorkContext.getCurrent().isLocal();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        return new RedisLock();
    }

    @Override
    public Store getStore() {
        // A new store is built on every call from the current prefix and expiry interval, so
        // configuration changes apply at the next switch.
        return new StateStore(RedisConfig.getInstance().getTableNamePrefix(), RedisConfig.getInstance().getExpireStateRemoveInterval());
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StoreCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return RedisDetector.getInstance();
    }

    @Override
    public CollectionsConfig getCollectionsConfig() {
        // The shared singleton is overwritten on each call from RedisConfig and returned with
        // Redis enabled.
        RedisCollectionConfig config = RedisCollectionConfig.getInstance();
        config.setHost(RedisConfig.getInstance().getHost());
        config.setPort(RedisConfig.getInstance().getPort());
        config.setPassword(RedisConfig.getInstance().getPassword());
        config.setMaxConnection(RedisConfig.getInstance().getMaxConnection());
        config.setRedisEnable(true);
        config.setDatabase(RedisConfig.getInstance().getDatabase());
        config.setKeyPrefix(RedisConfig.getInstance().getTableNamePrefix());
        return config;
    }

    @Override
    public void destroy() {
        // Tears down the current FineCollections client and StoreTemplate, the same as the cluster
        // component does.
        FineCollections.getInstance().getClient().destroy();
        StoreTemplate.getInstance().close();
    }

    /**
     * No start-up work; the detector is registered separately by initComponent.
     */
    @Override
    public void init() {

    }

}
