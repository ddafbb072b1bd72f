package com.fr.io.repository;

import com.fr.stable.Filter;

import java.io.InputStream;
import java.net.URL;

/**
 * A repository attached to another as its fellow, which the other's reads fall back to. It serves
 * as the repository it stands for does, under that repository's name and root.
 */
public class FellowRepository implements ResourceRepository {

    private final ResourceRepository repository;

    private FellowRepository(ResourceRepository repository) {
        this.repository = repository;
    }

    /**
     * The repository as a fellow; a fellow is returned as it is.
     */
    public static FellowRepository create(ResourceRepository repository) {
        if (repository instanceof FellowRepository) {
            return (FellowRepository) repository;
        }
        return new FellowRepository(repository);
    }

    @Override
    public String getIdentity() {
        return repository.getIdentity();
    }

    @Override
    public String getRepoName() {
        return repository.getRepoName();
    }

    @Override
    public String getWorkRoot() {
        return repository.getWorkRoot();
    }

    @Override
    public boolean isAccurateDiskSize() {
        return repository.isAccurateDiskSize();
    }

    @Override
    public String getSeparator() {
        return repository.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return repository.getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return repository.listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return repository.getResource(path);
    }

    @Override
    public InputStream read(String path) {
        return repository.read(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return repository.list(path, filter);
    }

    @Override
    public String[] list(String path) {
        return repository.list(path);
    }

    @Override
    public void write(String path, InputStream stream) {
        repository.write(path, stream);
    }

    @Override
    public void write(String path, byte[] content) {
        repository.write(path, content);
    }

    @Override
    public void appendWrite(String path, InputStream stream) {
        repository.appendWrite(path, stream);
    }

    @Override
    public void appendWrite(String path, byte[] bytes) {
        repository.appendWrite(path, bytes);
    }

    @Override
    public boolean copy(String path, String sourcePath) {
        return repository.copy(path, sourcePath);
    }

    @Override
    public boolean isDirectory(String path) {
        return repository.isDirectory(path);
    }

    @Override
    public void shutDown() {
        repository.shutDown();
    }

    @Override
    public boolean authentication() {
        return repository.authentication();
    }

    @Override
    public byte[] readFully(String path) {
        return repository.readFully(path);
    }

    @Override
    public InputStream openStream(String path) {
        return repository.openStream(path);
    }

    @Override
    public boolean createFile(String path) {
        return repository.createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return repository.createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        return repository.delete(path);
    }

    @Override
    public boolean rename(String from, String to) {
        return repository.rename(from, to);
    }

    @Override
    public boolean exist(String path) {
        return repository.exist(path);
    }

    @Override
    public long lastModified(String path) {
        return repository.lastModified(path);
    }

    @Override
    public long length(String path) {
        return repository.length(path);
    }
}
