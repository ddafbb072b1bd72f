package com.fr.io.sync.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * The settings of the cluster file sync: retries, pools and timeouts (milliseconds), where
 * replaced files are kept, how many nodes it serves and the node whose files are right.
 */
public class ResourceSyncConfig extends DefaultConfiguration {

    private static volatile ResourceSyncConfig instance;

    private Conf<Long> retryInterval = Holders.simple(3000L);
    private Conf<Integer> retryCount = Holders.simple(3);
    private Conf<Integer> sendPoolSize = Holders.simple(4);
    private Conf<Integer> retryPoolSize = Holders.simple(2);
    private Conf<Integer> receivePoolSize = Holders.simple(4);
    private Conf<Long> sendingCheckInterval = Holders.simple(1000L);
    private Conf<Long> sendTimeout = Holders.simple(10000L);
    private Conf<String> syncBackupPath = Holders.simple("assets/sync_backup");
    private Conf<Integer> nodesLimit = Holders.simple(4);
    private Conf<String> calibrationNode = Holders.simple("");

    public static ResourceSyncConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(ResourceSyncConfig.class);
        }
        return instance;
    }

    public long getRetryInterval() {
        return retryInterval.get();
    }

    public int getRetryCount() {
        return retryCount.get();
    }

    public int getSendPoolSize() {
        return sendPoolSize.get();
    }

    public int getRetryPoolSize() {
        return retryPoolSize.get();
    }

    public int getReceivePoolSize() {
        return receivePoolSize.get();
    }

    public long getSendingCheckInterval() {
        return sendingCheckInterval.get();
    }

    public long getSendTimeout() {
        return sendTimeout.get();
    }

    /**
     * The folder, relative to the work root, where files replaced or deleted by a sync are kept.
     */
    public String getSyncBackupPath() {
        return syncBackupPath.get();
    }

    /**
     * The most nodes the file sync serves without a calibration node.
     */
    public int getNodesLimit() {
        return nodesLimit.get();
    }

    /**
     * The id of the node whose files are right when nodes differ; empty for none.
     */
    public String getCalibrationNode() {
        return calibrationNode.get();
    }

    public void setCalibrationNode(String nodeId) {
        calibrationNode.set(nodeId);
    }
}
