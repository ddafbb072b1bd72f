/*
 * Singleton that turns task attributes into update tasks. Factories are registered per
 * UpdateTaskType, and each loaded attr goes to its type's factory. The factory's creator builds a
 * launch, cron or delay task for each flag set on the attr. Tasks gather in three separate
 * collectors, read back through launchTasks, cronTasks and delayTasks.
 */
package com.fr.update.factory;

import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.base.UpdateTaskType;
import com.fr.update.collect.UpdateTaskCollector;
import com.fr.update.collect.UpdateTaskCollectorImpl;
import com.fr.update.cron.CronUpdateTask;
import com.fr.update.delayUpdate.DelayUpdateTask;
import com.fr.update.task.UpdateTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UpdateTaskLoader {

    private static final UpdateTaskLoader INSTANCE = new UpdateTaskLoader();

    /**
     * Plain HashMap with no locking, so register and load share it unsynchronized.
     */
    private final Map<UpdateTaskType, UpdateTaskFactory> map = new HashMap<>();

    private final UpdateTaskCollector<CronUpdateTask> cronCollector = new UpdateTaskCollectorImpl<>();

    private final UpdateTaskCollector<UpdateTask> localCollector = new UpdateTaskCollectorImpl<>();

    private final UpdateTaskCollector<DelayUpdateTask> delayCollector = new UpdateTaskCollectorImpl<>();

    public static UpdateTaskLoader getInstance() {
        return INSTANCE;
    }

    public void register(UpdateTaskType type, UpdateTaskFactory factory) {
        // Registering the same type again replaces the earlier factory.
        map.put(type, factory);
    }

    public void load(Iterable<UpdateTaskAttr> attrs) {
        for (UpdateTaskAttr attr : attrs) {
            load(attr);
        }
    }

    public void load(UpdateTaskAttr attr) {
        UpdateTaskFactory factory = select(attr.getType());
        // Attributes whose type has no registered factory are skipped without any log.
        if (factory == null) {
            return;
        }

        UpdateTaskCreator creator = factory.create(attr);
        // The flags are checked independently, so one attr can yield up to three tasks from the
        // same creator.
        if (attr.isLaunchUpdate()) {
            UpdateTask task = creator.launchTask();
            localCollector.collect(task);
        }
        if (attr.isCronUpdate()) {
            CronUpdateTask task = creator.cronTask();
            cronCollector.collect(task);
        }
        if (attr.isDelayUpdate()) {
            DelayUpdateTask task = creator.delayTask();
            delayCollector.collect(task);
        }
    }

    /**
     * Each getter returns what complete gives for its own collector only.
     */
    public List<CronUpdateTask> cronTasks() {
        return cronCollector.complete();
    }

    public List<UpdateTask> launchTasks() {
        return localCollector.complete();
    }

    public List<DelayUpdateTask> delayTasks() {
        return delayCollector.complete();
    }

    @Nullable
    private UpdateTaskFactory select(UpdateTaskType type) {
        return map.get(type);
    }

}
