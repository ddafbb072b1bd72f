package com.fr.workspace.engine.resource;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;

/**
 * The files of this program's workspace, through its resource repository; paths are relative to
 * the workspace.
 */
public class FineWorkResource implements WorkResource {

    private static final FineWorkResource INSTANCE = new FineWorkResource();

    public static FineWorkResource getInstance() {
        return INSTANCE;
    }

    private FineWorkResource() {
    }

    @Override
    public byte[] readFully(String path) {
        return ResourceIOUtils.readBytes(path);
    }

    @Override
    public InputStream openStream(String filePath) {
        return ResourceIOUtils.read(filePath);
    }

    @Override
    public void write(String path, byte[] content) {
        ResourceIOUtils.write(path, content);
    }

    @Override
    public boolean createFile(String filePath) {
        return ResourceIOUtils.createFile(filePath);
    }

    @Override
    public boolean createDirectory(String filePath) {
        return ResourceIOUtils.createDirectory(filePath);
    }

    @Override
    public boolean delete(String filePath) {
        return ResourceIOUtils.delete(filePath);
    }

    @Override
    public boolean rename(String filePath, String nameTo) {
        return ResourceIOUtils.renameTo(filePath, nameTo);
    }

    @Override
    public boolean exist(String filePath) {
        return ResourceIOUtils.exist(filePath);
    }

    @Override
    public String[] list(String filePath) {
        return ResourceIOUtils.list(filePath);
    }

    @Override
    public String[] list(String filePath, Filter<String> filter) {
        return ResourceIOUtils.list(filePath, filter);
    }

    @Override
    public boolean isDirectory(String filePath) {
        return ResourceIOUtils.isDirectory(filePath);
    }

    @Override
    public long lastModified(String filePath) {
        return ResourceIOUtils.lastModified(filePath);
    }

    @Override
    public long length(String filePath) {
        return ResourceIOUtils.getLength(filePath);
    }
}
