package com.fr.io.base.rpc;

import com.fr.io.cache.config.CacheMode;

/**
 * What the resource module asks of every node of the cluster.
 */
public interface ClusterResourceAssistProvider {

    /**
     * Rebuilds the resource cache of the node in the mode.
     */
    void setCacheMode(CacheMode mode);

    /**
     * Tells the node the calibration node of the file sync.
     */
    void setCalibrationNode(String nodeId);
}
