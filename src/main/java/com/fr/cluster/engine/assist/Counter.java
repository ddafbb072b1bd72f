package com.fr.cluster.engine.assist;

import com.fr.event.ListenerAdaptor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts failures in a row; the listener is told each time the count reaches the limit, and the
 * count starts again.
 */
public class Counter {

    private final int limit;

    private final ListenerAdaptor listener;

    private final AtomicInteger count = new AtomicInteger();

    private Counter(int limit, ListenerAdaptor listener) {
        this.limit = limit;
        this.listener = listener;
    }

    public static Counter on(int limit, ListenerAdaptor listener) {
        return new Counter(limit, listener);
    }

    @SuppressWarnings("unchecked")
    public void count() {
        if (count.incrementAndGet() >= limit) {
            count.set(0);
            listener.on(null, null);
        }
    }

    public void reset() {
        count.set(0);
    }
}
