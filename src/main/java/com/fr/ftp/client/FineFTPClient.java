/*
 * Implements FineFTP on the Apache Commons Net FTPClient, keeping one connection that each login
 * replaces. Settings from FTPConfig are fixed at construction and read only by login, which builds
 * a fresh FTPClient, so every other method needs a login first. Most methods wrap one FTPClient
 * call. False replies from retrieve, store, rename and append become ResourceIOException, while
 * mkdir, rmdir, rm and cd return the reply for FTPUtils to act on.
 */
package com.fr.ftp.client;

import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.entry.FineFTPFile;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: FTP客户端封装类  底层实现类
 */
public class FineFTPClient implements FineFTP {
    /**
     * Null until the first login, which replaces it on every call.
     */
    private FTPClient client;
    private final String HOST;
    private final int PORT;
    private final String CHARSET;
    private final boolean PASSIVE;
    private final int CONNECT_TIMEOUT;
    private final int SO_TIMEOUT;
    private final int DATA_TIMEOUT;

    // An empty user name logs in anonymously.
    private String username = "anonymous";
    private String password = "";

    /**
     * The config's password is used only with a non-empty username; otherwise the anonymous
     * defaults stay.
     */
    public FineFTPClient(FTPConfig config) {
        this.HOST = config.getHost();
        this.PORT = config.getPort();
        if (StringUtils.isNotEmpty(config.getUsername())) {
            this.username = config.getUsername();
            this.password = config.getPassword();
        }
        this.CONNECT_TIMEOUT = config.getConnectTimeout();
        this.SO_TIMEOUT = config.getSoTimeout();
        this.DATA_TIMEOUT = config.getDataTimeout();
        this.CHARSET = config.getCharset();
        this.PASSIVE = config.isPassive();
    }

    /**
     * 列出当前目录下的所有文件
     * 包括文件和文件夹
     */
    public FineFileEntry[] lsEntries(String path) throws Exception {
        List<FineFTPFile> resultList = new ArrayList <FineFTPFile>();
        for (FTPFile file : client.listFiles(path)) {
            if (validPath(file.getName())) {
                // Each entry is given its full path, path joined with its name, rather than the
                // bare name the server lists.
                resultList.add(new FineFTPFile(StableUtils.pathJoin(path, file.getName()), file));
            }
        }
        return resultList.toArray(new FineFileEntry[0]);
    }

    public FineFileEntry getEntry(String path) throws Exception {
        FTPFile file = null;
        try {
            // MLST asks for one entry; a null result or a logged IOException falls through to
            // searching the parent's listing.
            file = client.mlistFile(path);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if (file != null) {
            return new FineFTPFile(path, file);
        }

        String parent = ResourceIOUtils.getParent(path);
        final String name = ResourceIOUtils.getName(path);

        // With no parent there is nothing to list, and null is returned.
        if (StringUtils.isNotEmpty(parent)) {
            FTPFile[] files = client.listFiles(parent, new FTPFileFilter() {
                @Override
                public boolean accept(FTPFile ftpFile) {
                    return StringUtils.equals(ftpFile.getName(), name);
                }
            });
            if (files.length > 0) {
                // The filter matches the name exactly, so the first match is the entry.
                return new FineFTPFile(path, files[0]);
            }
        }

        return null;
    }

    public InputStream get(String path) throws Exception {
        // The whole file is read into memory, so the returned stream no longer depends on the
        // connection.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // A file the server does not send (a missing one) fails instead of reading as empty.
            if (!client.retrieveFile(path, output)) {
                throw new ResourceIOException(StringUtils.messageFormat("[Resource] Failed to read file {}.",
                        new Object[]{path}));
            }
            return new ByteArrayInputStream(output.toByteArray());
        } finally {
            output.flush();
            output.close();
        }
    }

    public void put(InputStream in, String path) throws Exception {
        // A false reply becomes ResourceIOException, which FTPUtils.create and write rethrow.
        if (!client.storeFile(path, in)) {
            throw new ResourceIOException(StringUtils.messageFormat("[Resource] Failed to write file {}.",
                    new Object[]{path}));
        }
    }

    public void rename(String oldPath, String newPath) throws Exception {
        // A refused rename fails instead of passing for a success.
        if (!client.rename(oldPath, newPath)) {
            throw new ResourceIOException(StringUtils.messageFormat("[Resource] Failed to rename {} to {}.",
                    new Object[]{oldPath, newPath}));
        }
    }

    public String pwd() throws Exception {
        return client.printWorkingDirectory();
    }

    public String stat(String path) {
        String status = "";
        try {
            status = client.getStatus(path);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
        return status;
    }

    /**
     * A refused mkdir is reported as false, not thrown; FTPUtils.createDirectory reacts by
     * creating the parent and retrying.
     */
    public boolean mkdir(String path) throws Exception {
        return client.makeDirectory(path);
    }

    public boolean rmdir(String path) throws Exception {
        return client.removeDirectory(path);
    }

    public boolean rm(String path) throws Exception {
        return client.deleteFile(path);
    }

    public String[] lsDir(String path) throws Exception {
        List<String> resultList = new ArrayList <String>();
        for (FTPFile file : client.listDirectories(path)) {
            if (validPath(file.getName())) {
                resultList.add(file.getName());
            }
        }
        return resultList.toArray(new String[]{});
    }

    /**
     * 列出当前目录下的所有文件名
     */
    public String[] ls(String path) throws Exception {
        FTPFile[] file = client.listFiles(path);
        List<String> resultList = new ArrayList <String>();
        for (FTPFile ftpFile : file) {
            if (validPath(ftpFile.getName())) {
                resultList.add(ftpFile.getName());
            }
        }
        return resultList.toArray(new String[]{});
    }

    public boolean cd(String path) throws Exception {
        return client.changeWorkingDirectory(path);
    }

    /**
     * Read from getEntry, not from the MDTM command. For a path getEntry cannot find, this throws
     * NullPointerException, which FTPUtils.getModificationTime turns into 0.
     */
    public long mdtm(String path) throws Exception {
        return getEntry(path).getTimestamp();
    }

    public long size(String path) throws Exception {
        return getEntry(path).getSize();
    }

    public void appendFile(String path, InputStream inputStream) throws Exception {
        if (!client.appendFile(path, inputStream)) {
            throw new ResourceIOException(StringUtils.messageFormat("[Resource] Failed to append file {}.",
                    new Object[]{path}));
        }
    }

    /**
     * Unlike FineSFTPClient, this makes a round trip to the server, so a dropped link is noticed.
     */
    public boolean isConnected() throws Exception {
        // 通过NOOP确认连接仍然可用
        return client.isConnected() && client.sendNoOp();
    }

    public void disconnect() throws Exception {
        client.disconnect();
    }

    public boolean login() throws Exception {
        return login(CONNECT_TIMEOUT);
    }

    public boolean login(int timeout) throws Exception {
        // A login again (as authentication does on a pooled client) closes the connection it replaces.
        logout();
        client = new FTPClient();
        // The connect timeout and control encoding are set before connect so they apply to it; the
        // encoding also governs how path names are sent.
        client.setConnectTimeout(timeout);

        //设置字符集编码
        client.setControlEncoding(CHARSET);
        client.connect(HOST, PORT);

        // Data and socket timeouts are set after connect, as setSoTimeout works on the open
        // socket.
        client.setDataTimeout(DATA_TIMEOUT);
        client.setSoTimeout(SO_TIMEOUT);

        //登录
        boolean success = client.login(username, password);
        // Transfer type and mode are set only after a successful login. On refusal, the connection
        // stays open until the next logout or login closes it.
        if (success) {
            //设置以二进制流的方式传输
            client.setFileType(2);

            //设置是否为被动模式
            if (PASSIVE) {
                client.enterLocalPassiveMode();
            } else {
                client.enterLocalActiveMode();
            }
        }
        return success;
    }

    public void logout() {
        try {
            if (client != null) {
                // If client.logout throws IOException, disconnect is skipped and the exception is
                // only logged.
                client.logout();
                client.disconnect();
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
        }
    }
}
