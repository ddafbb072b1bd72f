package com.fr.io.sync.cluster;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The result of a sync that was not sent: done at once, and not successful.
 */
public class NoneFuture implements Future<Boolean> {

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Boolean get() {
        return false;
    }

    @Override
    public Boolean get(long timeout, TimeUnit unit) {
        return false;
    }
}
