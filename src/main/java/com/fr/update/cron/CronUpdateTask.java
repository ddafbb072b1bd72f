package com.fr.update.cron;

import com.fr.update.task.UpdateTask;

/**
 * A task that an update runs on a schedule.
 */
public interface CronUpdateTask extends UpdateTask {
}
