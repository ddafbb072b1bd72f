package com.fr.scheduler.listener;

import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.stable.collections.combination.Pair;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

/**
 * Hands each job run on to the job listeners registered with the schedule manager whose filter
 * accepts the job. A failing listener is logged and does not keep the others from hearing.
 */
public class FineJobListener implements JobListener {

    @Override
    public String getName() {
        return FineJobListener.class.getName();
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext context) {
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            try {
                if (pair.getSecond().accept(context)) {
                    pair.getFirst().jobToBeExecuted(context);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext context) {
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            try {
                if (pair.getSecond().accept(context)) {
                    pair.getFirst().jobExecutionVetoed(context);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        for (Pair<JobListener, ScheduleJobListenerFilter> pair : ScheduleJobManager.getInstance().getJobListeners()) {
            try {
                if (pair.getSecond().accept(context)) {
                    pair.getFirst().jobWasExecuted(context, jobException);
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
