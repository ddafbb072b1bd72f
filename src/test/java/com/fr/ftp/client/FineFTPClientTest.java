package com.fr.ftp.client;

import com.fr.ftp.FileServer;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.repository.ResourceRepository;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logins of the FTP client.
 */
public class FineFTPClientTest {

    @Rule
    public FileServer server = new FileServer("FTP");

    @Test
    public void anEmptyUserLogsInAnonymously() {
        FTPConfig config = server.config();
        config.setUsername("");
        config.setPassword("");
        assertTrue(FTPRepositoryFactory.getInstance().verifyConfig(config));
    }

    @Test
    public void aLoginAgainClosesTheConnectionItReplaces() throws Exception {
        ResourceRepository repo = FTPRepositoryFactory.getInstance().produce("SERVER", "/", server.config());
        try {
            assertTrue(repo.authentication());
            assertTrue(repo.exist("/"));
            FtpStatistics statistics = server.ftpContext().getFtpStatistics();
            for (int i = 0; i < 50 && statistics.getCurrentConnectionNumber() > 1; i++) {
                Thread.sleep(100);
            }
            assertEquals(1, statistics.getCurrentConnectionNumber());
        } finally {
            repo.shutDown();
        }
    }
}
