package com.fr.collections.cluster.pubsub;

import java.util.concurrent.Semaphore;

/**
 * A subscribe item that a waiting thread blocks on: its latch starts with no permit, and each
 * message gives one.
 */
public class SubscribeLatch implements SubscribeItem {

    private final String id;

    private final Semaphore latch = new Semaphore(0);

    public SubscribeLatch(String id) {
        this.id = id;
    }

    public Semaphore getLatch() {
        return latch;
    }

    @Override
    public void onMessage(String message) {
        latch.release();
    }
}
