package com.fr.cluster.base;

/**
 * The cluster settings.
 */
public interface ClusterConfig {

    /**
     * Whether the program is set to run in a cluster.
     */
    boolean isCluster();
}
