package com.fr.io.repository;

import com.fr.io.utils.RepositoryUtils;

/**
 * What a repository tells about one file or folder: its name, whether it is a folder, its size
 * and when it was last changed.
 */
public class FineFileEntry {

    private String name;
    private boolean directory;
    private long size;
    private long timestamp;

    /**
     * @param path the path of the entry; its last part is taken as the name
     */
    public FineFileEntry(String path) {
        this.name = RepositoryUtils.getName(path);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * The length in bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The time of the last change, in milliseconds since the epoch; 0 when unknown.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
