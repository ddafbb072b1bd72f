package com.fr.cluster.core;

/**
 * Where a node stands in the cluster.
 */
public enum ClusterNodeState {

    /**
     * The node has not started joining.
     */
    NotStarted,

    /**
     * The node is joining.
     */
    Approaching,

    /**
     * The node has joined and takes part in the cluster.
     */
    Member,

    /**
     * The node is leaving.
     */
    Leaving,

    /**
     * The node is outside the cluster.
     */
    OutSide,

    /**
     * The node is suspected to be unreachable.
     */
    Suspend
}
