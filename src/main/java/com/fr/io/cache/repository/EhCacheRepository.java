package com.fr.io.cache.repository;

import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.cache.ehcache.element.ResourceElementValue;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import java.io.InputStream;
import java.net.URL;

/**
 * A repository that keeps the content of the files read from the repository under it in a cache:
 * a read of a cached file does not reach that repository. Every change through this repository
 * goes to the repository under it and drops the cached content of the paths it touches.
 */
public class EhCacheRepository extends BaseResourceRepository {

    private final ResourceRepository SUB;
    private final Ehcache CACHE;

    public EhCacheRepository(String name, ResourceRepository sub, Ehcache cache) {
        super(name, sub.getWorkRoot());
        this.SUB = sub;
        this.CACHE = cache;
    }

    public ResourceRepository getSub() {
        return SUB;
    }

    @Override
    public String getIdentity() {
        return "EhCache";
    }

    @Override
    public String getSeparator() {
        return SUB.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return SUB.getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return SUB.listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return SUB.getResource(path);
    }

    /**
     * A cached file is served from the cache; another is read from the repository under it and
     * cached when it exists. A missing file gives null and is not cached.
     */
    @Override
    public InputStream read(String path) throws ResourceIOException {
        ResourceElementKey key = ResourceElementKey.create(path);
        Element element = CACHE.get(key);
        if (element != null && element.getObjectValue() instanceof ResourceElementValue) {
            return ((ResourceElementValue) element.getObjectValue()).getStream();
        }
        if (!SUB.exist(path) || SUB.isDirectory(path)) {
            return SUB.read(path);
        }
        synchronized (CACHE) {
            ResourceElementValue value = ResourceElementValue.create(ResourceIOUtils.inputStream2Bytes(SUB.read(path)));
            CACHE.put(new Element(key, value));
            return value.getStream();
        }
    }

    @Override
    public void write(String path, byte[] content) {
        try {
            SUB.write(path, content);
        } finally {
            invalidate(path);
        }
    }

    @Override
    public boolean createFile(String path) {
        try {
            return SUB.createFile(path);
        } finally {
            invalidate(path);
        }
    }

    @Override
    public boolean createDirectory(String path) {
        return SUB.createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        try {
            return SUB.delete(path);
        } finally {
            invalidate(path);
        }
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        try {
            return SUB.rename(from, to);
        } finally {
            invalidate(from);
            invalidate(to);
        }
    }

    @Override
    public boolean copyFile(String sourcePath, String destPath) throws ResourceIOException {
        try {
            return SUB.copy(sourcePath, destPath);
        } finally {
            invalidate(destPath);
        }
    }

    @Override
    public boolean exist(String path) {
        return SUB.exist(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return SUB.list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return SUB.isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return SUB.lastModified(path);
    }

    @Override
    public long length(String path) {
        return SUB.length(path);
    }

    /**
     * Only empties the cache: the repository under it stays in service when this one is taken
     * away.
     */
    @Override
    public void shutDown() {
        if (CACHE.getStatus() == net.sf.ehcache.Status.STATUS_ALIVE) {
            CACHE.removeAll();
        }
    }

    private void invalidate(String path) {
        synchronized (CACHE) {
            CACHE.removeQuiet(ResourceElementKey.create(path));
        }
    }
}
