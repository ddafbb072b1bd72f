package com.fr.cluster.engine.member.beat;

import java.io.Serializable;

/**
 * The last beat of a node in the state service; it expires when no beat came within the timeout.
 */
public class BeatKeeperItem implements Serializable {

    private static final long serialVersionUID = 2470183398127738150L;

    private final String id;

    /**
     * Milliseconds.
     */
    private final long timeout;

    private long lastBeat;

    public BeatKeeperItem(String id, long timeout) {
        this.id = id;
        this.timeout = timeout;
        this.lastBeat = System.currentTimeMillis();
    }

    public void beat() {
        lastBeat = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - lastBeat > timeout;
    }
}
