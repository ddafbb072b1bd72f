package com.fr.update.runner;

import com.fr.scheduler.ScheduleJobManager;
import org.quartz.JobKey;

/**
 * Runs the tasks of one kind.
 */
public abstract class ScheduleTaskRunner {

    public abstract void run();

    /**
     * Removes the scheduled job of the key if there is one.
     */
    protected void clearIfExist(JobKey jobKey) {
        if (ScheduleJobManager.getInstance().checkJobIsExist(jobKey.getName(), jobKey.getGroup())) {
            ScheduleJobManager.getInstance().removeJob(jobKey.getName(), jobKey.getGroup());
        }
    }
}
