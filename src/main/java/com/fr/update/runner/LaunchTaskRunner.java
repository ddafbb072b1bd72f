/*
 * Runs the loaded launch tasks at most once while this class is loaded, on a single named executor
 * thread. A static state moves from NOT_RUN to RUNNING by compare-and-set, and always ends at
 * HAS_RUN even when a task throws, so a failed run is never retried. Only tasks whose key is
 * launch-open run, each as before, execute, finish.
 */
package com.fr.update.runner;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import org.quartz.JobKey;
import com.fr.update.ResourceUpdateManager;
import com.fr.update.base.FineUpdateUnit;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.task.UpdateTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class LaunchTaskRunner extends ScheduleTaskRunner {
    public static final String JOB_NAME = "localTask";
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(new NamedThreadFactory(JOB_NAME, true));
    private static final AtomicReference<TaskState> TASK_STATE = new AtomicReference<TaskState>(TaskState.NOT_RUN);

    private enum TaskState {
        NOT_RUN, RUNNING, HAS_RUN
    }

    public void run() {
        // This check only avoids needless submissions; two quick calls may both submit, and the
        // compare-and-set in LaunchTask lets just one of them do the work.
        if (TASK_STATE.get() == TaskState.NOT_RUN) {
            SERVICE.execute(new LaunchTask());
        }
    }

    /**
     * Removes any existing scheduler job named localTask in the updateTask group through the
     * inherited clearIfExist.
     */
    public void cleanDirtyData() {
        JobKey jobKey = new JobKey(JOB_NAME, "updateTask");
        this.clearIfExist(jobKey);
    }

    private void doRun() throws Exception {
        FineUpdateUnit.makeIfAbsent();
        for (UpdateTask task : BasicUpdateBridge.getInstance().getLoader().launchTasks()) {
            if (ResourceUpdateManager.isLaunchOpen(task.key())) {
                task.before();
                task.execute();
                task.finish();
            }
        }
    }

    private class LaunchTask implements Runnable {
        public void run() {
            if (TASK_STATE.compareAndSet(TaskState.NOT_RUN, TaskState.RUNNING)) {
                try {
                    doRun();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    TASK_STATE.set(TaskState.HAS_RUN);
                }
            }
        }
    }
}
