package com.fr.cluster.engine.assist.monitor;

/**
 * A periodic job of a part that the cluster monitor runs on the cluster.
 */
public interface ClusterScheduleJob {
}
