package com.fr.scheduler.listener;

import org.quartz.JobExecutionContext;

/**
 * Chooses the jobs whose runs a job listener registered with the schedule manager hears of.
 */
public interface ScheduleJobListenerFilter {

    boolean accept(JobExecutionContext context);
}
