/*
 * Runs a TimeoutExecution's execute on a shared cached thread pool and makes the caller wait at
 * most the execution's timeout in milliseconds. A failure thrown by execute reaches the caller
 * wrapped in an ExecutionException, after being logged. A timeout, or an interrupt of the waiting
 * thread, leads to cancel, then clear4Timeout. The method then rethrows the execution's stored
 * exception, or the timeout or interrupt exception when none is stored. Callers pick the log level
 * for these messages, with ERROR as the default.
 */
package com.fr.data.impl.restriction;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.data.impl.TimeoutExecution;
import com.fr.log.FineLoggerFactory;
import com.fr.log.LogLevel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executing query tasks and setting time restrictions
 *
 */
public class TimeoutExecutor {
    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle ones, so the
     * number of concurrently running tasks is not capped here.
     */
    private static ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("TimeoutExecutor", true));

    public static <T> T execute(final TimeoutExecution<T> execution) throws Exception {
        return execute(execution, LogLevel.ERROR);
    }

    public static <T> T execute(final TimeoutExecution<T> execution, LogLevel level) throws Exception {
        Callable<T> callable = new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execution.execute();
            }
        };

        FutureTask<T> task = new FutureTask<T>(callable);
        // The task runs on a pool thread while the calling thread blocks in get below, which is
        // what lets the wait be bounded.
        executorService.execute(task);

        try {
            return task.get(execution.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // The ExecutionException is rethrown as is, so callers must unwrap getCause to reach
            // the exception thrown by execute.
            messagePrinter(level, e.getMessage(), e);
            throw e;
        } catch (TimeoutException | InterruptedException e) {
            messagePrinter(level, e.getMessage(), e);

            try {
                // Only the execution is told to stop; the FutureTask itself is not cancelled, so
                // stopping the pool thread depends on what cancel does to the statement.
                execution.cancel();
            } catch (Exception excep) {
                messagePrinter(level, "task cancel failed.", excep);
            } finally {
                // In finally so the clean-up runs even when cancel throws.
                execution.clear4Timeout();
            }

            // Throws the execution's stored exception, or the TimeoutException (or
            // InterruptedException) itself when none was set.
            Exception stored = execution.getException();
            throw stored != null ? stored : e;
        }
    }

    /**
     * Any level other than DEBUG, INFO or WARN, including ERROR, is written at error level.
     */
    private static void messagePrinter(LogLevel level, String message, Throwable throwable) {
        switch (level) {
            case DEBUG:
                FineLoggerFactory.getLogger().debug(message, throwable);
                break;
            case INFO:
                FineLoggerFactory.getLogger().info(message, throwable);
                break;
            case WARN:
                FineLoggerFactory.getLogger().warn(message, throwable);
                break;
            default:
                FineLoggerFactory.getLogger().error(message, throwable);
        }
    }
}
