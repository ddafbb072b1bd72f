/*
 * Schedules each loaded delay-update task whose key has delay update enabled, so that its before,
 * execute and finish steps run later through DelayHelper. Delay amount and unit come from the
 * task's attribute.
 */
package com.fr.update.runner;

import com.fr.update.ResourceUpdateManager;
import com.fr.update.bridge.BasicUpdateBridge;
import com.fr.update.delay.DelayHelper;
import com.fr.update.delayUpdate.DelayUpdateAttr;
import com.fr.update.delayUpdate.DelayUpdateTask;
import com.fr.update.utils.ResourceUpdateUtil;

import java.util.concurrent.TimeUnit;

public class DelayTaskRunner extends ScheduleTaskRunner {
    private static final String JOB_DESCRIPTION = "delay update task";

    public void run() {
        for (final DelayUpdateTask task : BasicUpdateBridge.getInstance().getLoader().delayTasks()) {
            DelayUpdateAttr attr = task.getAttr();
            // A task without an attribute has no delay settings, so it is skipped.
            if (attr == null) {
                continue;
            }
            String delayTime = attr.getDelayTime();
            TimeUnit unit = ResourceUpdateUtil.string2TimeUnit(attr.getTimeUnit());
            if (ResourceUpdateManager.isDelayUpdate(task.key())) {
                // The delay string must parse as a long; otherwise Long.parseLong throws and the
                // remaining tasks in this loop are not scheduled.
                DelayHelper.delayCall(JOB_DESCRIPTION, new Runnable() {
                    public void run() {
                        task.before();
                        task.execute();
                        task.finish();
                    }
                }, Long.parseLong(delayTime), unit);
            }
        }
    }
}
