package com.fr.cluster.engine.rpc.ticket;

import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.engine.rpc.proxy.FineRPCProxyFactory;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCProxyFactory;

/**
 * The tools a ticket gets when the node joins: RPC proxies over the messaging of the core channel.
 */
public class FineClusterToolKit implements ClusterToolKit {

    private static final FineClusterToolKit INSTANCE = new FineClusterToolKit();

    private volatile RPCProxyFactory factory;

    private FineClusterToolKit() {
    }

    public static FineClusterToolKit getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the kit over the messaging of the core channel; this node then answers RPC calls.
     */
    public void init(ClusterContext context) {
        factory = new FineRPCProxyFactory(context);
    }

    @Override
    public RPCProxyFactory getRPCProxyFactory() {
        if (factory == null) {
            throw new IllegalStateException("[Cluster] Cluster tool kit not initialized.");
        }
        return factory;
    }
}
