package com.fr.io.cache.repository.rto;

import com.fr.io.cache.repository.EhCacheRepository;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;

/**
 * The cache repository of the ACTIVE mode: everything goes through the cache repository, and a
 * read also checks that the file is still there, so a file deleted outside the program is not
 * served from the cache before the watcher reports it.
 */
public class RTORepository extends BaseResourceRepository {

    private final EhCacheRepository CACHE_REPO;

    public RTORepository(String name, EhCacheRepository cacheRepo) {
        super(name, cacheRepo.getWorkRoot());
        this.CACHE_REPO = cacheRepo;
    }

    @Override
    public String getIdentity() {
        return CACHE_REPO.getIdentity();
    }

    @Override
    public String getSeparator() {
        return CACHE_REPO.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return CACHE_REPO.getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return CACHE_REPO.listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return CACHE_REPO.getResource(path);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        if (!CACHE_REPO.getSub().exist(path)) {
            CACHE_REPO.delete(path);
            return null;
        }
        return CACHE_REPO.read(path);
    }

    @Override
    public void write(String path, byte[] content) {
        CACHE_REPO.write(path, content);
    }

    @Override
    public boolean createFile(String path) {
        return CACHE_REPO.createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return CACHE_REPO.createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        return CACHE_REPO.delete(path);
    }

    @Override
    public boolean rename(String from, String to) throws ResourceIOException {
        return CACHE_REPO.rename(from, to);
    }

    @Override
    public boolean copyFile(String sourcePath, String destPath) throws ResourceIOException {
        return CACHE_REPO.copyFile(sourcePath, destPath);
    }

    @Override
    public boolean exist(String path) {
        return CACHE_REPO.exist(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return CACHE_REPO.list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return CACHE_REPO.isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return CACHE_REPO.lastModified(path);
    }

    @Override
    public long length(String path) {
        return CACHE_REPO.length(path);
    }

    @Override
    public void shutDown() {
        CACHE_REPO.shutDown();
    }
}
