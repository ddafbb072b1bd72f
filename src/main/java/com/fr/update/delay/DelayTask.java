/*
 * Describes a deferred job as a runnable together with the delay and TimeUnit to wait before
 * running it. The runnable is wrapped so that each run logs at debug level whether the described
 * task completed or failed.
 */
package com.fr.update.delay;

import com.fr.log.FineLoggerFactory;

import java.util.concurrent.TimeUnit;

/**
 * 延迟调用任务
 */
public class DelayTask {

    private static final String SUCCESS_REMIND = "delay-task-[{}] run complete";

    private static final String FAILED_REMIND = "delay-task-[{}] run failed";

    private final Runnable runnable;

    private final long delay;

    private final TimeUnit timeUnit;

    public DelayTask(String describe, Runnable runnable, long delay, TimeUnit timeUnit) {
        // getRunnable hands back this wrapper, not the runnable passed in.
        this.runnable = new RunnableWrapper(describe, runnable);
        this.delay = delay;
        this.timeUnit = timeUnit;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public long getDelay() {
        return delay;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    private static class RunnableWrapper implements Runnable {

        private final String describe;

        private final Runnable coreRunnable;

        public RunnableWrapper(String describe, Runnable coreRunnable) {
            this.describe = describe;
            this.coreRunnable = coreRunnable;
        }

        @Override
        public void run() {
            // Only Exception is caught. It is logged with the description and rethrown unchanged
            // so the caller still sees it, while Errors pass through with no log line.
            try {
                coreRunnable.run();
                FineLoggerFactory.getLogger().debug(SUCCESS_REMIND, describe);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().debug(FAILED_REMIND, describe);
                throw e;
            }
        }
    }
}
