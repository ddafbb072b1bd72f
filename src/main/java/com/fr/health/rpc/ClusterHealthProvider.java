package com.fr.health.rpc;

import com.fr.cluster.core.FineHealthDetails;

/**
 * Answers the module health of a node, called on that node.
 */
public interface ClusterHealthProvider {

    FineHealthDetails[] getNodeHealth();
}
