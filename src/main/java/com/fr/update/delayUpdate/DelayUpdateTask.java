package com.fr.update.delayUpdate;

import com.fr.update.task.UpdateTask;

/**
 * A task that an update runs some time after the start.
 */
public interface DelayUpdateTask extends UpdateTask {

    /**
     * The delay; null, the task is not run.
     */
    DelayUpdateAttr getAttr();
}
