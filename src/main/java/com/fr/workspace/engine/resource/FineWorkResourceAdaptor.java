package com.fr.workspace.engine.resource;

import com.fr.stable.Filter;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;

/**
 * The files of the current workspace: a remote workspace's files through its server, else this
 * program's own ({@link FineWorkResource}).
 */
public class FineWorkResourceAdaptor implements WorkResource {

    private WorkResource current() {
        WorkResource resource = WorkContext.getCurrent().get(WorkResource.class);
        return resource == null ? FineWorkResource.getInstance() : resource;
    }

    @Override
    public byte[] readFully(String path) {
        return current().readFully(path);
    }

    @Override
    public InputStream openStream(String filePath) {
        return current().openStream(filePath);
    }

    @Override
    public void write(String path, byte[] content) {
        current().write(path, content);
    }

    @Override
    public boolean createFile(String filePath) {
        return current().createFile(filePath);
    }

    @Override
    public boolean createDirectory(String filePath) {
        return current().createDirectory(filePath);
    }

    @Override
    public boolean delete(String filePath) {
        return current().delete(filePath);
    }

    @Override
    public boolean rename(String filePath, String nameTo) {
        return current().rename(filePath, nameTo);
    }

    @Override
    public boolean exist(String filePath) {
        return current().exist(filePath);
    }

    @Override
    public String[] list(String filePath) {
        return current().list(filePath);
    }

    @Override
    public String[] list(String filePath, Filter<String> filter) {
        return current().list(filePath, filter);
    }

    @Override
    public boolean isDirectory(String filePath) {
        return current().isDirectory(filePath);
    }

    @Override
    public long lastModified(String filePath) {
        return current().lastModified(filePath);
    }

    @Override
    public long length(String filePath) {
        return current().length(filePath);
    }
}
