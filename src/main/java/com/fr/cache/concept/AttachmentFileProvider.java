/*
 * Contract for creating, reading, copying, checking, measuring and deleting attachment files
 * addressed by repository and file name, and for reporting the repository in use.
 */
package com.fr.cache.concept;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.type.AttachmentScope;

import java.io.InputStream;

public interface AttachmentFileProvider {
    /**
     * 创建附件文件
     */
    public AttachmentFileBase createFile(String fileName, InputStream is, AttachmentScope attachmentScope);

    /**
     * 删除附件文件
     * @return 删除附件文件是否成功
     */
    public boolean deleteFile(String repo, String fileName);

    /**
     * 复制文件
     */
    void copyFile(String repo, String destRepo, String fileName);

    /**
     * Opens the content of the named file in the given repository.
     */
    InputStream getFile(String repo, String fileName);

    boolean exist(String repo, String fileName);

    /**
     * 获取文件大小
     */
    long getLength(String repo, String fileName);

    /**
     * 获取附件仓库地址
     */
    String getRepo();
}
