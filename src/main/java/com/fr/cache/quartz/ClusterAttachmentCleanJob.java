package com.fr.cache.quartz;

import com.fr.cache.AttachmentSource;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;

/**
 * The clean job of the attachments in a cluster, which the cluster monitor runs on one node for
 * all: the temporary attachments of the shared store are removed once a day.
 */
public class ClusterAttachmentCleanJob implements ClusterScheduleJob, Runnable {

    private ClusterAttachmentCleanJob() {
    }

    public static ClusterAttachmentCleanJob build() {
        return new ClusterAttachmentCleanJob();
    }

    @Override
    public void run() {
        AttachmentSource.removeTempAttachment();
    }
}
