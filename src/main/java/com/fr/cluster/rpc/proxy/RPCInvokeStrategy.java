package com.fr.cluster.rpc.proxy;

import com.fr.cluster.rpc.base.client.ClusterInvoker;
import com.fr.rpc.Invocation;

/**
 * Decides which nodes an RPC proxy call reaches and what the call returns.
 */
public interface RPCInvokeStrategy {

    /**
     * @param invoker  runs the invocation on a node
     * @param target   the local object behind the proxy
     * @param handler  told of each node's outcome
     */
    Object invoke(ClusterInvoker invoker, Object target, Invocation invocation, RemoteResultHandler handler) throws Exception;
}
