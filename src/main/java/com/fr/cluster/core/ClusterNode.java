package com.fr.cluster.core;

/**
 * A node of the cluster as the other parts see it.
 */
public interface ClusterNode {

    String getID();

    String getName();

    String getIP();

    int getHttpPort();

    ClusterNodeState getState();

    NodeTrait[] getTraits();

    /**
     * The node's trait of the type, or null.
     */
    <T, R> NodeTrait<T, R> getTrait(NodeTrait.Type type);

    String getWebContextName();

    String getOsName();

    String getWebServerName();
}
