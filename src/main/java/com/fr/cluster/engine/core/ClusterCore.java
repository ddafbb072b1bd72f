package com.fr.cluster.engine.core;

import com.fr.cluster.engine.core.transport.context.ClusterContext;
import com.fr.cluster.lock.ClusterLockFactory;

/**
 * What a channel gives the cluster once built: its locks and its messaging.
 */
public class ClusterCore {

    private ClusterLockFactory lockFactory;

    private ClusterContext clusterContext;

    public ClusterLockFactory getLockFactory() {
        return lockFactory;
    }

    public void setLockFactory(ClusterLockFactory lockFactory) {
        this.lockFactory = lockFactory;
    }

    public ClusterContext getClusterContext() {
        return clusterContext;
    }

    public void setClusterContext(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
    }
}
