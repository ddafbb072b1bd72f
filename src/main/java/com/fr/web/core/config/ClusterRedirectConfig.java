package com.fr.web.core.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The timeouts, in ms, of a request that a node hands on to another node of the cluster.
 */
public class ClusterRedirectConfig extends DefaultConfiguration {

    private static volatile ClusterRedirectConfig instance;

    /**
     * How long to wait for a pooled connection.
     */
    @Identifier("connectionRequestTimeout")
    private Conf<Integer> connectionRequestTimeout = Holders.simple(10 * 1000);

    /**
     * How long to wait for data from the other node.
     */
    @Identifier("socketTimeout")
    private Conf<Integer> socketTimeout = Holders.simple(60 * 1000);

    /**
     * How long to wait for the connection to the other node.
     */
    @Identifier("connectionTimeout")
    private Conf<Integer> connectionTimeout = Holders.simple(10 * 1000);

    public static ClusterRedirectConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ClusterRedirectConfig.class);
        }
        return instance;
    }

    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout.get();
    }

    public int getSocketTimeout() {
        return socketTimeout.get();
    }

    public int getConnectionTimeout() {
        return connectionTimeout.get();
    }
}
