package com.fr.collections.cluster.pubsub;

import java.util.concurrent.Semaphore;

/**
 * The waiters of one lock on this node: they share a latch that each unlock message opens once.
 */
public class LockEntry implements HierarchicalChannelListener {

    private final Semaphore latch = new Semaphore(0);

    private int count;

    public Semaphore getLatch() {
        return latch;
    }

    @Override
    public void onMessage(String message) {
        if (String.valueOf(LockPubSub.unlockMessage).equals(message)) {
            latch.release();
        }
    }

    int acquire() {
        return ++count;
    }

    int release() {
        return --count;
    }
}
