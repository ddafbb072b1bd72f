/*
 * Keeps a snapshot of one resource in a ResourceRepository and reports through refresh whether it
 * changed since the previous call. The snapshot holds existence, kind, name, timestamp, size and,
 * in strict mode, an MD5 digest. Entries form a tree: newChildInstance builds a child that shares
 * the repository and inherits the strict flag, and children are attached with setChildren. Each
 * refresh looks the resource up by joining the repository's work root with the given relative
 * path, so change detection means calling refresh again on the same entry.
 */
package com.fr.io.monitor;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.StableUtils;

import java.io.Serializable;

public class ResourceEntry implements Serializable {
    /**
     * Shared empty array that getChildren returns when no children were set, so callers never
     * receive null.
     */
    public static final ResourceEntry[] EMPTY_ENTRIES = new ResourceEntry[0];
    /**
     * Transient, so it is null in an entry restored by Java deserialization.
     */
    private final transient ResourceRepository dependency;
    private final ResourceEntry parent;
    private ResourceEntry[] children;
    private final String path;
    private String name;
    private boolean exists;
    private boolean directory;
    private long lastModified;
    private long length;
    /**
     * Starts empty, which is also the value kept for missing resources and for directories, so
     * these compare equal across refreshes.
     */
    private String digest = "";
    private boolean strict;

    public ResourceEntry(ResourceRepository dependency, String path) {
        this(dependency, null, path);
    }

    public ResourceEntry(ResourceRepository dependency, ResourceEntry parent, String path) {
        this.dependency = dependency;
        if (path == null) {
            throw new IllegalArgumentException("[Resource] Path is missing");
        }
        this.path = path;
        this.parent = parent;
        this.name = ResourceIOUtils.getName(path);
        // Strict is copied only here; calling setStrict on a parent later does not reach children
        // that already exist.
        this.strict = parent != null && parent.isStrict();
    }

    /**
     * 校验是否有变化
     */
    public boolean refresh(String rootPath) {
        // A new entry starts as not existing, so the first refresh of an existing resource returns
        // true.
        boolean oldExists = exists;
        long oldLastModified = lastModified;
        boolean oldDirectory = directory;
        long oldLength = length;
        // This local shadows the field and keeps the old digest for the strict comparison below.
        String digest = this.digest;
        FineFileEntry entry = dependency.getEntry(getDependencyPath(rootPath));
        if (entry != null) {
            this.name = entry.getName();
            this.exists = true;
            // Must be set before digest(rootPath) runs, because digest skips hashing for
            // directories.
            this.directory = entry.isDirectory();
            this.lastModified = entry.getTimestamp();
            this.length = entry.getSize();
            this.digest = digest(rootPath);
        } else {
            this.name = ResourceIOUtils.getName(rootPath);
            this.exists = false;
            this.directory = false;
            this.lastModified = 0L;
            this.length = 0L;
            this.digest = "";
        }

        // Strict mode ignores timestamp and length and compares content. For example, a file
        // rewritten with the same bytes gets a new lastModified, so non-strict returns true while
        // strict returns false because the MD5 is unchanged.
        if (strict) {
            return this.exists != oldExists || this.directory != oldDirectory || !this.digest.equals(digest);
        } else {
            return this.exists != oldExists || this.lastModified != oldLastModified || this.directory != oldDirectory || this.length != oldLength;
        }
    }

    public ResourceEntry newChildInstance(String childPath) {
        return new ResourceEntry(this.dependency, this, childPath);
    }

    public ResourceEntry getParent() {
        return this.parent;
    }

    public ResourceEntry[] getChildren() {
        return this.children == null ? EMPTY_ENTRIES : children;
    }

    public void setChildren(ResourceEntry[] children) {
        this.children = children;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getDigest() {
        return this.digest;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public ResourceRepository getDependency() {
        return dependency;
    }

    private String digest(String rootPath) {
        // Only strict entries that are files are hashed, and the whole file is read into memory to
        // do it.
        if (this.isStrict() && !this.isDirectory()) {
            // Hashes the file at the rootPath that refresh looked up, joined onto the work root.
            return MD5Calculator.calculateMD5(this.dependency.readFully(this.getDependencyPath(rootPath)));
        }
        return "";
    }

    private String getDependencyPath(String rootPath) {
        // The work root is prefixed here, so rootPath must be relative to it; getEntry and
        // readFully both receive the joined path.
        return StableUtils.pathJoin(this.dependency.getWorkRoot(), rootPath);
    }
}
