package com.fr.scheduler;

import com.fr.cluster.ClusterBridge;
import org.quartz.spi.InstanceIdGenerator;

/**
 * In cluster mode each node is one instance of the shared scheduler, named by the node's id.
 */
public class FineSchedulerClusterImpl implements InstanceIdGenerator {

    @Override
    public String generateInstanceId() {
        return ClusterBridge.getView().getCurrentId();
    }
}
