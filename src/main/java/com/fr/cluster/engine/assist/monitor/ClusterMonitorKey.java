package com.fr.cluster.engine.assist.monitor;

import com.fr.module.BaseStableKey;

/**
 * Key under which activators add their jobs for the cluster monitor.
 */
public class ClusterMonitorKey extends BaseStableKey<ClusterScheduleJob> {

    public static final ClusterMonitorKey KEY = new ClusterMonitorKey();

    private ClusterMonitorKey() {
    }
}
