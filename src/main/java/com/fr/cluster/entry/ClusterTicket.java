package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

/**
 * A component that takes part in the cluster: it is told when the node joins and when it leaves.
 * Joining calls beforeJoin, then approach (the component's set-up, e.g. building its RPC proxy),
 * then always afterJoin.
 */
public interface ClusterTicket {

    /**
     * The name of the component, for logs.
     */
    String name();

    void beforeJoin();

    /**
     * Sets the component up for the cluster with the tools it hands over.
     */
    void approach(ClusterToolKit toolKit);

    void afterJoin();

    /**
     * Brings this node's component up to date with the node's.
     */
    void catchUpWith(ClusterNode node);

    void onLeft();
}
