package com.fr.cluster.rpc.proxy;

import com.fr.cluster.lock.ClusterLock;

/**
 * Options of an RPC proxy being built.
 */
public interface RPCProxyBuilder {

    /**
     * The strategy that picks the nodes of each call.
     */
    RPCProxyBuilder setCustomInvokeStrategy(RPCInvokeStrategy strategy);

    /**
     * The lock held during each call.
     */
    RPCProxyBuilder setClusterLock(ClusterLock lock);

    /**
     * How long a call waits, in milliseconds.
     */
    RPCProxyBuilder setTimeout(long timeout);

    /**
     * The proxy; it implements the interfaces of the object.
     */
    Object build();
}
