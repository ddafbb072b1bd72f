package com.fr.collections.standalone;

import com.fr.collections.api.FineSemaphore;

import java.util.concurrent.Semaphore;

/**
 * Single-node semaphore on {@link Semaphore}.
 */
public class StandaloneSemaphore extends Semaphore implements FineSemaphore, StandaloneObject {

    private static final long serialVersionUID = 6148163218472049372L;

    public StandaloneSemaphore(int permits) {
        super(permits);
    }

    /**
     * Moves the available permits to the given number, up or down.
     */
    @Override
    public synchronized boolean trySetPermits(int permits) {
        int diff = permits - availablePermits();
        if (diff > 0) {
            release(diff);
        } else if (diff < 0) {
            reducePermits(-diff);
        }
        return true;
    }

    @Override
    public void reducePermits(int reduction) {
        super.reducePermits(reduction);
    }
}
