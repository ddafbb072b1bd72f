package com.fr.scheduler.listener;

import com.fr.log.FineLoggerFactory;
import org.quartz.SchedulerException;
import org.quartz.listeners.SchedulerListenerSupport;

/**
 * Logs the scheduler's errors (a job store that fails, a job that cannot be made) and its
 * shutdown.
 */
public class FineSchedulerListener extends SchedulerListenerSupport {

    @Override
    public void schedulerError(String msg, SchedulerException cause) {
        FineLoggerFactory.getLogger().error(msg, cause);
    }

    @Override
    public void schedulerShutdown() {
        FineLoggerFactory.getLogger().info("Scheduler has been shut down");
    }
}
