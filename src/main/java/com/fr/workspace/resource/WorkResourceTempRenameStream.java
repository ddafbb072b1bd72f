/*
 * Buffers written bytes in memory and, on close, saves them through the workspace resource's save
 * with a temporary path, so "a.cpt" goes through "a.cpt.tmp".
 */
package com.fr.workspace.resource;

import com.fr.stable.ArrayUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 用于支持直接向文件写入的向临时文件写入然后再重命名进行写操作
 */
public class WorkResourceTempRenameStream extends ByteArrayOutputStream {

    public static final String TEMP_SUFFIX = ".tmp";

    private String path;

    public WorkResourceTempRenameStream(String path) {
        this.path = path;
    }

    @Override
    public void close() throws IOException {
        byte[] newFileStream = super.toByteArray();
        // Closing without writing anything leaves the existing file untouched.
        if (ArrayUtils.isEmpty(newFileStream)) {
            // 确保写入数据才进行保存操作
            return;
        }
        String tempPath = path + TEMP_SUFFIX;
        WorkContext.getWorkResource().save(tempPath, path, newFileStream);
    }
}
