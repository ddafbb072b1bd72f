package com.fr.data.impl;

import com.fr.data.impl.restriction.ActionAfterTimeout;

import java.util.concurrent.TimeUnit;

/**
 * A task run with a time limit by {@link com.fr.data.impl.restriction.TimeoutExecutor}: when the
 * limit passes it is cancelled and cleared, and the exception it holds is thrown.
 */
public interface TimeoutExecution<T> {

    T execute() throws Exception;

    /**
     * Stops the task running on another thread.
     */
    void cancel() throws Exception;

    /**
     * Frees what the task holds after its time ran out.
     */
    void clear4Timeout();

    /**
     * @return the limit in milliseconds
     */
    long getTimeout();

    void setTimeout(long time, TimeUnit unit);

    /**
     * @return the exception to throw when the time runs out
     */
    Exception getException();

    void setException(Exception exception);

    void setClearAction4Timeout(ActionAfterTimeout action);

    ActionAfterTimeout getClearAction4Timeout();
}
