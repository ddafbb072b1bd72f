package com.fr.workspace.pool;

import com.fr.rpc.ExceptionHandler;

/**
 * The implementations of the workspace services, by service type.
 */
public interface WorkObjectPool {

    /**
     * The implementation of the type, or null when the pool has none.
     */
    <T> T get(Class<T> clazz);

    /**
     * As {@link #get(Class)}; the handler decides what a failed remote call answers.
     */
    <T> T get(Class<T> clazz, ExceptionHandler handler);

    void close();
}
