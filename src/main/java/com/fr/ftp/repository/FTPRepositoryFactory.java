package com.fr.ftp.repository;

import com.fr.ftp.client.FineFTP;
import com.fr.ftp.client.FineFTPClient;
import com.fr.ftp.client.FineSFTPClient;
import com.fr.ftp.config.FTPConfig;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

/**
 * Makes repositories on an FTP or SFTP server; identity "FTP".
 */
public class FTPRepositoryFactory extends SimpleRepositoryFactory<FTPConfig> {

    private static final long serialVersionUID = 1L;

    private static final FTPRepositoryFactory INSTANCE = new FTPRepositoryFactory();

    private FTPRepositoryFactory() {
        super("FTP");
    }

    public static FTPRepositoryFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A server repository cannot be made without its connection settings.
     */
    @Override
    public ResourceRepository produce(String repoName, String workRoot) {
        throw new ConnectionException("[Resource] No FTP config for repository " + repoName);
    }

    @Override
    public ResourceRepository produce(String repoName, String workRoot, FTPConfig config) {
        return new FTPResourceRepository(repoName, workRoot, config);
    }

    /**
     * Whether a login with the settings succeeds; the connection is closed again.
     */
    @Override
    public boolean verifyConfig(FTPConfig config) {
        FineFTP client;
        if (StringUtils.equalsIgnoreCase(config.getProtocol(), "SFTP")) {
            client = new FineSFTPClient(config);
        } else {
            client = new FineFTPClient(config);
        }
        try {
            return client.login();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // closes whatever the login opened, also after a refused login
            client.logout();
        }
    }
}
