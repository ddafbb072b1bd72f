package com.fr.scheduler.tool;

/**
 * Names the scheduler and takes the name back. The scheduler built with a provider gets its
 * instance name from it, and before each job runs the provider is handed the name of the
 * scheduler that runs the job.
 */
public interface SchedulerNameProvider {

    String getSchedulerName();

    void setSchedulerName(String name);
}
