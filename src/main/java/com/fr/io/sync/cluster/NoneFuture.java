package com.fr.io.sync.cluster;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The result of a sync that was not sent (no other node to send it to, or the sync is not
 * running; the latter is logged by the sender): done at once, with nothing left to wait for, so
 * the change goes on on this node.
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
        return true;
    }

    @Override
    public Boolean get(long timeout, TimeUnit unit) {
        return true;
    }
}
