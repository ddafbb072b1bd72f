package com.fr.scheduler.tool;

import com.fr.scheduler.job.FineScheduleJobShell;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;

/**
 * Builds the Quartz job of a job shell.
 */
public class FineJobBuilder {

    private FineJobBuilder() {
    }

    /**
     * The job is not durable: the store drops it once no trigger of it will fire again.
     */
    public static JobDetail fromFineJobProvider(FineScheduleJobShell shell) {
        return JobBuilder.newJob(shell.getClazz())
                .withIdentity(shell.getName(), shell.getGroup())
                .withDescription(shell.getJobDescription())
                .usingJobData(shell.getJobDataMap())
                .build();
    }
}
