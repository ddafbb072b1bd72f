package com.fr.cluster.rpc.base.client;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;

/**
 * Runs an invocation on a node of the cluster and gives back what it returned.
 */
public interface ClusterInvoker {

    Object invoke(ClusterNode node, Invocation invocation) throws Exception;
}
