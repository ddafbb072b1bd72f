package com.fr.update.factory;

import com.fr.update.cron.CronUpdateTask;
import com.fr.update.delayUpdate.DelayUpdateTask;
import com.fr.update.task.UpdateTask;

/**
 * Makes the tasks of one update.
 */
public interface UpdateTaskCreator {

    UpdateTask launchTask();

    CronUpdateTask cronTask();

    DelayUpdateTask delayTask();
}
