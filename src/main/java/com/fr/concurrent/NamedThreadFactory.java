package com.fr.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named {@code name-1}, {@code name-2}, ... so thread dumps show which pool a
 * thread belongs to.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    /**
     * Threads are not daemons.
     */
    public NamedThreadFactory(String name) {
        this(name, false);
    }

    /**
     * @param daemon whether the threads are daemons, so that they do not keep the JVM alive
     */
    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
