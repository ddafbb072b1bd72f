/*
 * Contract for remote file access that FTPUtils drives, implemented over FTP by FineFTPClient and
 * over SFTP by FineSFTPClient. Most methods declare Exception so the caller decides how failures
 * surface. In both implementations login creates the connection, so it must succeed before any
 * other call.
 */
package com.fr.ftp.client;

import com.fr.io.repository.FineFileEntry;
import com.fr.stable.StringUtils;

import java.io.InputStream;

public interface FineFTP {

    public static final String DOT = ".";
    public static final String DOUBLE_DOT = "..";

    FineFileEntry getEntry(String path) throws Exception;

    FineFileEntry[] lsEntries(String path) throws Exception;

    InputStream get(String path) throws Exception;

    void put(InputStream in, String path) throws Exception;

    void rename(String oldPath, String newPath) throws Exception;

    /**
     * @return 返回当前工作目录
     * @throws Exception
     */
    String pwd() throws Exception;

    String stat(String path);

    boolean mkdir(String path) throws Exception;

    boolean rmdir(String path) throws Exception;

    boolean rm(String path) throws Exception;

    long mdtm(String path) throws Exception;

    long size(String path) throws Exception;

    String[] ls(String path) throws Exception;

    String[] lsDir(String path) throws Exception;

    boolean cd(String path) throws Exception;

    void appendFile(String path, InputStream inputStream) throws Exception;

    boolean isConnected() throws Exception;

    void disconnect() throws Exception;

    boolean login() throws Exception;

    boolean login(int timeout) throws Exception;

    void logout();

    /**
     * Rejects the self and parent names that listings return; both clients apply it in ls, lsDir
     * and lsEntries.
     */
    default boolean validPath(String name) {
        return !StringUtils.equals(name, DOT) && !StringUtils.equals(name, DOUBLE_DOT);
    }
}
