/*
 * Supplies the Redis-cluster kind of state-service component. It provides a cluster lock, a
 * cluster store built from the shared Redis table prefix and expiry interval, a cluster
 * collections client and the shared cluster detector. getCollectionsConfig copies node addresses
 * and one resolved password from RedisClusterConfig into the shared collection config, which the
 * component service passes to FineCollections together with the client during a switch.
 */
package com.fr.store.fun.impl;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.cluster.client.StoreClusterCollectionsClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.collections.config.redis.RedisClusterNode;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.StateClusterStore;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.detector.impl.RedisClusterDetector;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.store.impl.redis.RedisClusterLock;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RedisClusterStateServiceComponent extends AbstractStateServiceComponent {

    /**
     * Used both for duplicate detection in the registry and for matching the requested service
     * name.
     */
    private final static String TYPE = "redis_cluster";

    @Override
    public boolean accept(String stateServiceName) {
        // Accepts only the exact name "redis_cluster", and only when the current workspace is
        // local; on a remote workspace this component never accepts.
        return TYPE.equals(stateServiceName) && WorkContext.getCurrent().isLocal();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        // Each call builds a new lock; a switch calls this once.
        return new RedisClusterLock();
    }

    @Override
    public Store getStore() {
        // Prefix and expiry come from RedisConfig, not RedisClusterConfig, so single-node and
        // cluster modes share these two settings.
        return new StateClusterStore(RedisConfig.getInstance().getTableNamePrefix(), RedisConfig.getInstance().getExpireStateRemoveInterval());
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StoreClusterCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return RedisClusterDetector.getInstance();
    }

    /**
     * Password resolution: each node with a non-empty password overwrites the previous value, so
     * the last such node wins, and a non-empty cluster-level password overrides them all. For
     * nodes A (none) and B ("p1") with no cluster password the result is "p1"; with cluster
     * password "p2" it is "p2".
     */
    @Override
    public CollectionsConfig getCollectionsConfig() {
        Collection<HostAndPort> nodes = RedisClusterConfig.getInstance().getNodes();
        List<RedisClusterNode> redisNodes = new ArrayList<RedisClusterNode>();
        String password = "";
        for (HostAndPort hostAndPort : nodes) {
            RedisClusterNode clusterNode = new RedisClusterNode(hostAndPort.getHost(), hostAndPort.getPort());
            if (StringUtils.isNotEmpty(hostAndPort.getPassword())) {
                password = hostAndPort.getPassword();
            }
            redisNodes.add(clusterNode);
        }
        if (StringUtils.isNotEmpty(RedisClusterConfig.getInstance().getPassword())) {
            password = RedisClusterConfig.getInstance().getPassword();
        }
        // This is the shared singleton, so each call overwrites its nodes, password, limits and
        // prefix, and always returns it with Redis enabled.
        RedisClusterCollectionConfig config = RedisClusterCollectionConfig.getInstance();
        config.setNodes(redisNodes);
        config.setPassword(password);
        config.setMaxConnection(RedisClusterConfig.getInstance().getMaxConnection());
        config.setRedisEnable(true);
        config.setKeyPrefix(RedisConfig.getInstance().getTableNamePrefix());
        return config;
    }

    @Override
    public void destroy() {
        // Destroys whichever client FineCollections currently holds and closes StoreTemplate,
        // whether or not this component is active; stopComponent calls this for every registered
        // component.
        FineCollections.getInstance().getClient().destroy();
        StoreTemplate.getInstance().close();
    }

    /**
     * Nothing to start here; initComponent still registers this component's detector after this
     * call.
     */
    @Override
    public void init() {

    }
}
