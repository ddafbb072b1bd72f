package com.fr.ftp;

import com.fr.ftp.config.FTPConfig;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.HashMap;

/**
 * An FTP (Apache FtpServer) or SFTP (Apache MINA SSHD) server on a loopback port chosen at run
 * time, serving a temporary folder to the user {@link #USER}, and to anonymous FTP users.
 */
public class FileServer extends TemporaryFolder {

    public static final String USER = "fine";
    public static final String PASSWORD = "secret";

    private final String protocol;
    private DefaultFtpServer ftp;
    private SshServer ssh;
    private int port;
    private volatile PublicKey clientKey;
    private volatile String undeletable;

    public FileServer(String protocol) {
        this.protocol = protocol;
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        if ("FTP".equals(protocol)) {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(0);
            factory.addListener("default", listener.createListener());
            factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
            // the server removes its ftplets when it stops
            factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("refuse", new DefaultFtplet() {
                @Override
                public FtpletResult onDeleteStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                    if (request.getArgument().equals(undeletable)) {
                        session.write(new DefaultFtpReply(FtpReply.REPLY_450_REQUESTED_FILE_ACTION_NOT_TAKEN, "Refused."));
                        return FtpletResult.SKIP;
                    }
                    return FtpletResult.DEFAULT;
                }
            })));
            ftp = (DefaultFtpServer) factory.createServer();
            addFtpUser(USER, PASSWORD);
            addFtpUser("anonymous", null);
            ftp.start();
            port = factory.getListener("default").getPort();
        } else {
            ssh = SshServer.setUpDefaultServer();
            ssh.setHost("127.0.0.1");
            ssh.setPort(0);
            ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            ssh.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
            ssh.setPublickeyAuthenticator((user, key, session) -> USER.equals(user) && KeyUtils.compareKeys(clientKey, key));
            ssh.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
            ssh.setFileSystemFactory(new VirtualFileSystemFactory(getRoot().toPath()));
            ssh.start();
            port = ssh.getPort();
        }
    }

    @Override
    protected void after() {
        try {
            if (ftp != null) {
                ftp.stop();
            }
            if (ssh != null) {
                ssh.stop(true);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            super.after();
        }
    }

    /**
     * Settings reaching this server as {@link #USER}.
     */
    public FTPConfig config() {
        FTPConfig config = new FTPConfig();
        config.setProtocol(protocol);
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setUsername(USER);
        config.setPassword(PASSWORD);
        return config;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * The key that SFTP logins by public key must show.
     */
    public void setClientKey(PublicKey clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * Makes the FTP server refuse to delete the file at the path (as the client names it).
     */
    public void setUndeletable(String undeletable) {
        this.undeletable = undeletable;
    }

    private void addFtpUser(String name, String password) throws FtpException {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(password);
        user.setHomeDirectory(getRoot().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        ftp.getServerContext().getUserManager().save(user);
    }

    public FtpServerContext ftpContext() {
        return ftp.getServerContext();
    }

    public File file(String path) {
        return new File(getRoot(), path);
    }
}
