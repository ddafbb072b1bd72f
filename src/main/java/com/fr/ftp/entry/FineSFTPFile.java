package com.fr.ftp.entry;

import com.fr.io.repository.FineFileEntry;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

/**
 * 资源文件 of an SFTP server
 */
public class FineSFTPFile extends FineFileEntry {

    /**
     * @param path  the path of the file; its last part is the name
     * @param entry the server's listing entry of the file
     */
    public FineSFTPFile(String path, ChannelSftp.LsEntry entry) {
        super(path);
        SftpATTRS attrs = entry.getAttrs();
        this.setDirectory(attrs.isDir());
        this.setSize(attrs.getSize());
        // The server gives the modification time in seconds.
        this.setTimestamp(attrs.getMTime() * 1000L);
    }
}
