package com.fr.update.delay;

import com.fr.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks once after a delay, one after another on a daemon thread.
 */
public class DelayHelper {

    private static final ScheduledExecutorService SERVICE = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("DelayHelper", true));

    private DelayHelper() {
    }

    public static void delayCall(String describe, Runnable runnable, long delay, TimeUnit timeUnit) {
        DelayTask task = new DelayTask(describe, runnable, delay, timeUnit);
        SERVICE.schedule(task.getRunnable(), task.getDelay(), task.getTimeUnit());
    }
}
