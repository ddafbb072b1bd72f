package com.fr.io.sync.cluster;

import com.fr.io.monitor.ResourceEntry;

import java.io.Serializable;

/**
 * A consistency check of one resource: its key, the entry the asking node holds (null when it
 * holds none) and the answer.
 */
public class ConsistenceEntry implements Serializable {

    private static final long serialVersionUID = 7386649190247551823L;

    private final String path;
    private final ResourceEntry entry;
    private boolean consistence;

    public ConsistenceEntry(String path, ResourceEntry entry) {
        this.path = path;
        this.entry = entry;
    }

    public String getPath() {
        return path;
    }

    public ResourceEntry getEntry() {
        return entry;
    }

    public boolean getConsistence() {
        return consistence;
    }

    public void setConsistence(boolean consistence) {
        this.consistence = consistence;
    }
}
