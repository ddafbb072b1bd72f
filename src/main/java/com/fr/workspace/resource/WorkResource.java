package com.fr.workspace.resource;

import com.fr.stable.Filter;
import com.fr.workspace.base.WorkspaceAPI;

import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

/**
 * 工作空间文件读写服务
 */
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Work_Resource")
public interface WorkResource {

    /**
     * 读取文件（字节数组）
     *
     * @param path 文件路径
     * @return 字节数组
     */
    byte[] readFully(String path);

    /**
     * 读取文件（字节流）
     *
     * @param filePath 文件路径
     * @return 字节流
     */
    @Nullable
    InputStream openStream(String filePath);

    /**
     * 写文件（字节数组）
     *
     * @param path    文件路径
     * @param content 字节数组
     */
    void write(String path, byte[] content);

    /**
     * 文件创建
     *
     * @param filePath 文件路径
     * @return 如果文件创建成功，则返回true
     */
    boolean createFile(String filePath);

    /**
     * 目录创建
     *
     * @param filePath 目录路径
     * @return 如果目录创建成功则返回true
     */
    boolean createDirectory(String filePath);

    /**
     * 删除文件或目录
     *
     * @param filePath 文件路径
     * @return 如果删除成功，则返回true
     */
    boolean delete(String filePath);

    /**
     * 重命名文件或目录
     *
     * @param filePath 源文件路径
     * @param nameTo   目标文件路径
     * @return 如果重命名成功，则返回true
     */
    boolean rename(String filePath, String nameTo);

    /**
     * 判断文件或目录是否存在
     *
     * @param filePath 文件路径
     * @return 如果存在则返回true，否则返回false
     */
    boolean exist(String filePath);

    /**
     * 文件或目录列表
     *
     * @param filePath 目录路径
     * @return 文件或目录列表
     */
    String[] list(String filePath);

    /**
     * 文件或目录列表
     *
     * @param filePath 目录路径
     * @param filter   文件过滤器
     * @return 文件或目录列表
     */
    String[] list(String filePath, Filter<String> filter);

    /**
     * 所给变量是否为目录
     *
     * @param filePath 目录路径
     * @return 如果是一个目录则返回 true，否则返回 false
     */
    boolean isDirectory(String filePath);

    /**
     * 最后更新时间
     *
     * @param filePath 文件路径
     * @return 最后更新时间
     */
    long lastModified(String filePath);

    /**
     * 文件大小
     *
     * @param filePath 文件路径
     * @return 文件大小
     */
    long length(String filePath);

    /**
     * 保存文件
     *
     * @param tempPath      临时文件路径
     * @param dstPath       目标文件路径
     * @param newFileStream 文件生成流
     */
    default void save(String tempPath, String dstPath, byte[] newFileStream) {
        // The steps run in order: write to the temp path, delete the target, then rename. Return
        // values are not checked. Between the delete and the rename the target does not exist, and
        // if the rename fails the content remains only at tempPath.
        write(tempPath, newFileStream);
        delete(dstPath);
        rename(tempPath, dstPath);
    }
}
