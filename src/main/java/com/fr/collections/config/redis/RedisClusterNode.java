package com.fr.collections.config.redis;

/**
 * A node of a Redis cluster.
 */
public class RedisClusterNode {

    private final String host;
    private final int port;

    public RedisClusterNode(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
