/*
 * Implements FineFTP over SSH with JSch: login opens a session and an sftp channel, and every file
 * operation then goes through that channel. Settings come from FTPConfig and may be changed by
 * setters, which take effect at the next login, except the key identity name fixed in the
 * constructor. mkdir, rmdir, rm and cd turn SftpException into false with a debug log, matching
 * the FTP client's boolean replies. get, put, rename, ls and getEntry let it propagate for
 * FTPUtils to classify.
 */
package com.fr.ftp.client;

import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.entry.FineSFTPFile;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class FineSFTPClient implements FineFTP {

    /**
     * Joins host and port into the key identity name, so host h and port 22 give "h:22".
     */
    private static final String SEPARATOR = ":";

    private static final String STRICT_HOST_KEY_CHECKING = "StrictHostKeyChecking";

    private static final String NO = "no";

    private static final String SFTP = "sftp";

    /**
     * Name under which the private key is registered; it is computed once, so later setHost or
     * setPort calls leave it unchanged.
     */
    private final String KEY_IDENTITY;

    /**
     * 连接通道
     */
    private ChannelSftp channelSftp;

    /**
     * ssh Session
     */
    private Session sshSession;

    private String host;

    private int port;

    private String username;

    private String password;

    private String privateKey;

    /**
     * 私钥口令
     */
    private String passPhrase;

    private int connectTimeout;


    public FineSFTPClient(FTPConfig config) {
        this.host = config.getHost();
        this.port = config.getPort();
        this.username = config.getUsername();
        this.password = config.getPassword();
        this.privateKey = config.getPrivateKey();
        this.passPhrase = config.getPassPhrase();
        this.connectTimeout = config.getConnectTimeout();

        this.KEY_IDENTITY = createIdentity();
    }

    private String createIdentity() {
        return host.concat(SEPARATOR).concat(String.valueOf(port));
    }

    /**
     * Setters only change fields read by the next login; an open session keeps its settings.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * A positive timeout replaces connectTimeout for this and later logins; zero or less keeps the
     * current value. JSchException is declared, but login() catches it.
     */
    public boolean login(int timeout) throws JSchException {
        if (timeout > 0) {
            this.connectTimeout = timeout;
        }
        return login();
    }

    public boolean login() {
        try {
            JSch jSch = new JSch();
            if (StringUtils.isNotEmpty(privateKey)) {
                // The key is passed as bytes with no public key. passPhrase must be non-null
                // whenever privateKey is set, since its bytes are taken unconditionally.
                jSch.addIdentity(KEY_IDENTITY, privateKey.getBytes(), null, passPhrase.getBytes());
            }
            sshSession = jSch.getSession(username, host, port);

            //设置第一次登陆的时候提示(yes/no/question)
            sshSession.setConfig(STRICT_HOST_KEY_CHECKING, NO);
            sshSession.setPassword(password);
            //设置登陆超时时间
            sshSession.setTimeout(connectTimeout);
            sshSession.connect();

            Channel channel = sshSession.openChannel(SFTP);
            channel.connect();

            // The cast holds because a channel opened as "sftp" is a ChannelSftp.
            channelSftp = (ChannelSftp) channel;
        } catch (JSchException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // On failure, channelSftp keeps whatever an earlier login left in it.
            return false;
        }

        return channelSftp.isConnected();
    }

    public void logout() {
        // Channel first, then session. Each is closed only when present and connected, so logout
        // can run before any login.
        if (channelSftp != null && channelSftp.isConnected()) {
            channelSftp.disconnect();
        }
        if (sshSession != null && sshSession.isConnected()) {
            sshSession.disconnect();
        }
    }

    public void put(InputStream in, String path) throws SftpException {
        // JSch's default mode here overwrites an existing file; appendFile uses APPEND instead.
        channelSftp.put(in, path);
    }

    /**
     * Finds the entry by listing the parent and matching the exact name, so each lookup costs a
     * directory listing. A missing parent makes ls throw SftpException, which propagates.
     */
    @Override
    public FineFileEntry getEntry(String path) throws Exception {
        String parent = ResourceIOUtils.getParent(path);
        String name = ResourceIOUtils.getName(path);
        Vector entries = channelSftp.ls(parent);
        if (!entries.isEmpty()) {
            Iterator <ChannelSftp.LsEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ChannelSftp.LsEntry entry = iterator.next();
                if (StringUtils.equals(entry.getFilename(), name)) {
                    return new FineSFTPFile(path, entry);
                }
            }
        }
        return null;
    }

    @Override
    public FineFileEntry[] lsEntries(String path) throws Exception {
        List <FineFileEntry> list = new ArrayList <FineFileEntry>();

        for (ChannelSftp.LsEntry lsEntry : (Vector <ChannelSftp.LsEntry>) channelSftp.ls(path)) {
            if (validPath(lsEntry.getFilename())) {
                list.add(new FineSFTPFile(StableUtils.pathJoin(path, lsEntry.getFilename()), lsEntry));
            }
        }

        return list.toArray(new FineFileEntry[0]);
    }

    @Override
    public InputStream get(String path) throws SftpException {
        // The whole file is buffered in memory; a failure closing the buffer is only logged at
        // debug and does not affect the returned stream.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        channelSftp.get(path, baos);
        ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
        try {
            baos.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return bis;
    }

    /**
     * 返回当前目录下所有文件名
     */
    @Override
    public String[] ls(String path) throws SftpException {

        // A set removes duplicate names and loses order, unlike FineFTPClient.ls, which keeps the
        // server's list.
        Set <String> set = new HashSet <String>();
        for (ChannelSftp.LsEntry temp : (Vector <ChannelSftp.LsEntry>) channelSftp.ls(path)) {
            if (validPath(temp.getFilename())) {
                set.add(temp.getFilename());
            }
        }
        return set.toArray(new String[set.size()]);
    }

    @Override
    public void rename(String oldPath, String newPath) throws SftpException {
        channelSftp.rename(oldPath, newPath);
    }

    @Override
    public boolean rm(String path) throws Exception {
        boolean success = true;
        try {
            channelSftp.rm(path);
        } catch (SftpException e) {
            //可能是文件不存在
            success = false;
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return success;
    }

    @Override
    public long mdtm(String path) throws Exception {
        // For a path getEntry cannot find, getEntry returns null and this throws
        // NullPointerException, which FTPUtils maps to 0; size behaves the same.
        return getEntry(path).getTimestamp();
    }

    @Override
    public long size(String path) throws Exception {
        return getEntry(path).getSize();
    }

    @Override
    public String stat(String path) {
        try {
            // Returns the attributes' string form; any SftpException gives an empty string.
            return channelSftp.stat(path).toString();
        } catch (SftpException e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return "";
    }

    @Override
    public String[] lsDir(String path) throws Exception {
        Set <String> set = new HashSet <String>();
        for (ChannelSftp.LsEntry temp : (Vector <ChannelSftp.LsEntry>) channelSftp.ls(path)) {
            // Directories are picked by their attributes on the client side.
            if (temp.getAttrs().isDir() && validPath(temp.getFilename())) {
                set.add(temp.getFilename());
            }
        }

        return set.toArray(new String[set.size()]);
    }

    /**
     * Any SftpException, such as one for a directory that still holds entries, gives false;
     * FTPUtils.delete empties directories before calling this.
     */
    @Override
    public boolean rmdir(String path) throws SftpException {
        boolean success = true;
        try {
            channelSftp.rmdir(path);
        } catch (SftpException e) {
            success = false;
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        return success;
    }

    /**
     * A failed mkdir gives false, which makes FTPUtils.createDirectory create the parent and
     * retry.
     */
    @Override
    public boolean mkdir(String path) throws SftpException {
        boolean success = true;
        try {
            channelSftp.mkdir(path);
        } catch (SftpException e) {
            success = false;
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        return success;
    }

    @Override
    public String pwd() throws SftpException {
        return channelSftp.pwd();
    }

    /**
     * Reporting failure as false lets FTPUtils.isDirectory use cd as its probe; success changes
     * the channel's working directory.
     */
    @Override
    public boolean cd(String path) {
        boolean success = true;

        try {
            channelSftp.cd(path);
        } catch (SftpException e) {
            success = false;
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }

        return success;
    }

    @Override
    public void appendFile(String path, InputStream inputStream) throws Exception {
        // APPEND mode adds the stream to the end of the file instead of replacing it.
        channelSftp.put(inputStream, path, ChannelSftp.APPEND);
    }

    @Override
    public boolean isConnected() {
        // Reflects only the channel's own state; unlike FineFTPClient, no request reaches the
        // server.
        return channelSftp.isConnected();
    }

    @Override
    public void disconnect() {
        logout();
    }

}
