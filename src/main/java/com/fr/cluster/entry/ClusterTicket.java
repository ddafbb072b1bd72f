package com.fr.cluster.entry;

/**
 * A component that takes part in the cluster: it is told when the node joins and when it leaves.
 * Joining calls beforeJoin, then the component's set-up, then always afterJoin.
 */
public interface ClusterTicket {

    /**
     * The name of the component, for logs.
     */
    String name();

    void beforeJoin();

    void afterJoin();

    void onLeft();
}
