package com.fr.collections.config.redis;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the Redis collections on a Redis cluster: the cluster's nodes in place of one
 * server.
 */
public class RedisClusterCollectionConfig extends RedisCollectionConfig {

    public static final String TYPE = "redis_cluster";

    private static final RedisClusterCollectionConfig INSTANCE = new RedisClusterCollectionConfig();

    private List<RedisClusterNode> nodes = new ArrayList<RedisClusterNode>();

    public static RedisClusterCollectionConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public List<RedisClusterNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<RedisClusterNode> nodes) {
        this.nodes = nodes;
    }
}
