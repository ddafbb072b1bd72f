package com.fr.cluster.entry;

import com.fr.cluster.rpc.proxy.RPCProxyFactory;

/**
 * The tools the cluster hands a {@link ClusterTicket} when the node joins.
 */
public interface ClusterToolKit {

    /**
     * Builds proxies whose calls run on other nodes.
     */
    RPCProxyFactory getRPCProxyFactory();
}
