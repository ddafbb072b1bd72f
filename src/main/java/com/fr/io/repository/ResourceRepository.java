package com.fr.io.repository;

import com.fr.io.base.provider.RepositoryInfoProvider;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;
import java.net.URL;

/**
 * 工作目录下的非辅助资源 统一由此管理
 */
public interface ResourceRepository extends RepositoryInfoProvider, WorkResource {

    /**
     * File system repositories return the platform separator.
     */
    String getSeparator();

    /**
     * Returns null when nothing exists at path; ResourceEntry treats null as "does not exist".
     */
    FineFileEntry getEntry(String path);

    FineFileEntry[] listEntry(String path);

    URL getResource(String path);

    /**
     * May return null when the path is missing or not a file, as the file system implementation
     * does.
     */
    InputStream read(String path) throws ResourceIOException;

    @Override
    String[] list(String relativePath, Filter<String> filter);

    @Override
    String[] list(String relativePath);

    void write(String path, InputStream stream) throws ResourceIOException;

    /**
     *
     * @param path 资源路径 （相对路径）
     * @param stream 需追加的数据流
     * @throws ResourceIOException FR内部IO异常类
     */
    void appendWrite(String path, InputStream stream) throws ResourceIOException;

    /**
     *
     * @param path 资源路径 （相对路径）
     * @param bytes 需追加的数据
     * @throws ResourceIOException FR内部IO异常类
     */
    void appendWrite(String path, byte[] bytes) throws ResourceIOException;

    /**
     *
     * @param path 资源路径 （相对路径）
     * @param sourcePath 复制目标路径 (相对路径)
     * @return 是否成功
     */
    boolean copy(String path, String sourcePath) throws ResourceIOException;

    @Override
    boolean isDirectory(String relativePath);

    void shutDown();

    /**
     * Default lets every caller pass; implementations override to restrict access.
     */
    default boolean authentication() {
       return true;
    }
}
