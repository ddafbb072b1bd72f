/*
 * Wraps an Apache Commons Net FTPFile as a repository entry under the given name, copying its
 * directory flag, size and, when present, its timestamp.
 */
package com.fr.ftp.entry;

import org.apache.commons.net.ftp.FTPFile;
import com.fr.io.repository.FineFileEntry;

import java.util.Calendar;

/**
 * 资源文件
 */
public class FineFTPFile extends FineFileEntry {
    /**
     * 由FTP文件构造资源文件条目
     * @param name 文件名
     * @param file 获取文件对象
     */
    public FineFTPFile(String name, FTPFile file) {
        super(name);
        this.setDirectory(file.isDirectory());
        this.setSize(file.getSize());
        // The timestamp is only set when the listing supplied one.
        Calendar calendar = file.getTimestamp();
        if (calendar != null) {
            this.setTimestamp(calendar.getTimeInMillis());
        }
    }
}
