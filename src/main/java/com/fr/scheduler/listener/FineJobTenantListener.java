package com.fr.scheduler.listener;

import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.tool.FineScheduler;
import com.fr.scheduler.tool.SchedulerNameProvider;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SchedulerException;

/**
 * With several tenants, a job runs as the tenant its scheduler is named after: before the job
 * runs, the scheduler's name provider is handed the scheduler's name.
 */
public class FineJobTenantListener implements JobListener {

    @Override
    public String getName() {
        return FineJobTenantListener.class.getName();
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        SchedulerNameProvider provider = FineScheduler.getInstance().getSchedulerNameProvider();
        if (provider == null) {
            return;
        }
        try {
            provider.setSchedulerName(context.getScheduler().getSchedulerName());
        } catch (SchedulerException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
    }
}
