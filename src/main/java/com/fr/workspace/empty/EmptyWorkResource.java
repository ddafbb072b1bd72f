package com.fr.workspace.empty;

import com.fr.stable.Filter;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;

/**
 * The file service while no workspace is set: it holds no file, and writes change nothing.
 */
public class EmptyWorkResource implements WorkResource {

    private static final EmptyWorkResource INSTANCE = new EmptyWorkResource();

    public static EmptyWorkResource getInstance() {
        return INSTANCE;
    }

    private EmptyWorkResource() {
    }

    @Override
    public byte[] readFully(String path) {
        return new byte[0];
    }

    @Override
    public InputStream openStream(String filePath) {
        return null;
    }

    @Override
    public void write(String path, byte[] content) {
    }

    @Override
    public boolean createFile(String filePath) {
        return false;
    }

    @Override
    public boolean createDirectory(String filePath) {
        return false;
    }

    @Override
    public boolean delete(String filePath) {
        return false;
    }

    @Override
    public boolean rename(String filePath, String nameTo) {
        return false;
    }

    @Override
    public boolean exist(String filePath) {
        return false;
    }

    @Override
    public String[] list(String filePath) {
        return new String[0];
    }

    @Override
    public String[] list(String filePath, Filter<String> filter) {
        return new String[0];
    }

    @Override
    public boolean isDirectory(String filePath) {
        return false;
    }

    @Override
    public long lastModified(String filePath) {
        return 0L;
    }

    @Override
    public long length(String filePath) {
        return 0L;
    }
}
