package com.fr.cluster.rpc.proxy;

/**
 * Builds proxies whose calls run on the nodes of the cluster.
 */
public interface RPCProxyFactory {

    /**
     * A builder of a proxy of the object: a call of the proxy runs the same method of the object
     * on the nodes its strategy picks.
     */
    RPCProxyBuilder newBuilder(Object target);
}
