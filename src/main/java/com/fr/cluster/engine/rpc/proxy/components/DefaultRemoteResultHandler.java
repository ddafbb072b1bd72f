/*
 * Handles the outcome of remote cluster calls: success is ignored, and each failure is written to
 * the error log as a framed block that names the local and remote nodes, the invoked method and
 * the error.
 */
package com.fr.cluster.engine.rpc.proxy.components;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.base.exception.ClusterNodeNotReadyException;
import com.fr.cluster.rpc.proxy.AbstractRemoteResultHandler;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;

public class DefaultRemoteResultHandler extends AbstractRemoteResultHandler {

    /**
     * A successful result needs no handling here.
     */
    @Override
    public void onSuccess(ClusterNode remote, Invocation invocation, Object result) {
    }

    @Override
    public void onError(ClusterNode remote, Invocation invocation, Throwable error) {
        FineLoggerFactory.getLogger().error("------------------------------[Cluster]------------------------------");
        FineLoggerFactory.getLogger().error("RPC Error from {} to {}.", ClusterBridge.getView().getCurrent().getName(), remote.getName());
        FineLoggerFactory.getLogger().error("Invocation : {}, {}.", invocation.getMethod().getDeclaringClass().getSimpleName(), invocation.getMethod().getName());
        FineLoggerFactory.getLogger().error("Error :");
        // A node-not-ready failure is logged by its message alone, with no stack trace; every
        // other error is logged with its full stack trace.
        if (error instanceof ClusterNodeNotReadyException) {
            FineLoggerFactory.getLogger().error(error.getMessage());
        } else {
            FineLoggerFactory.getLogger().error(error.getMessage(), error);
        }
        FineLoggerFactory.getLogger().error("------------------------------[Cluster]------------------------------");
    }

}
