package com.fr.cluster.engine.member.health.api;

import com.fr.cluster.core.ClusterNode;

/**
 * Checks, on each node over RPC, that no member is suspected, and catches the nodes up once the
 * cluster is whole again.
 */
public interface ClusterAllNodeViewChecker {

    Boolean checkConnectivityHealth();

    void catchUpWith();

    void catchUpWithAfterUnSuspect(ClusterNode clusterNode);
}
