package com.fr.io.sync.cluster;

import java.io.Serializable;

/**
 * A message of the file sync between nodes: its event, the key it is about and its data.
 * Events: 20 request, 21 acknowledge, 22 received, 23 data, 24 done.
 */
public class SyncMessage implements Serializable {

    private static final long serialVersionUID = -6204818836203518347L;

    private static final String[] EVENT_NAMES = {"REQ", "ACK", "RCV", "DATA", "OK"};

    private final int event;
    private final String key;
    private final Serializable data;
    private final boolean requireBackup;

    public SyncMessage(int event, String key, Serializable data) {
        this(event, key, data, false);
    }

    /**
     * @param requireBackup whether the receiver keeps a copy of the file it replaces or deletes
     */
    public SyncMessage(int event, String key, Serializable data, boolean requireBackup) {
        this.event = event;
        this.key = key;
        this.data = data;
        this.requireBackup = requireBackup;
    }

    public int getEvent() {
        return event;
    }

    public String getEventName() {
        int index = event - 20;
        return index >= 0 && index < EVENT_NAMES.length ? EVENT_NAMES[index] : String.valueOf(event);
    }

    public String getKey() {
        return key;
    }

    public Serializable getData() {
        return data;
    }

    public boolean isRequireBackup() {
        return requireBackup;
    }

    @Override
    public String toString() {
        return getEventName() + "[" + key + "]";
    }
}
