package com.fr.cluster.rpc.proxy;

import com.fr.cluster.core.ClusterNode;
import com.fr.rpc.Invocation;

/**
 * Told of the outcome of an RPC call on each node it reached.
 */
public interface RemoteResultHandler {

    void onSuccess(ClusterNode remote, Invocation invocation, Object result);

    void onError(ClusterNode remote, Invocation invocation, Throwable error);
}
