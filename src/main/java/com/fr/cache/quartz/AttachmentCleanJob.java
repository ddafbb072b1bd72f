package com.fr.cache.quartz;

import com.fr.cache.AttachmentSource;
import com.fr.cluster.core.ClusterNode;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.job.FineScheduleJob;
import org.quartz.JobExecutionContext;

/**
 * Removes the temporary attachments (scope DEFAULT) with their files.
 */
public class AttachmentCleanJob extends FineScheduleJob {

    @Override
    public void run(JobExecutionContext context, ClusterNode current) {
        AttachmentSource.removeTempAttachment();
        FineLoggerFactory.getLogger().info("Temporary attachments are removed.");
    }
}
