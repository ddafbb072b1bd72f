package com.fr.ftp.pool;

import com.fr.ftp.FileServer;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.repository.ResourceRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.junit.Rule;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Pooled SFTP connections logging in by a private key.
 */
public class FineFTPClientFactoryTest {

    @Rule
    public FileServer server = new FileServer("SFTP");

    @Test
    public void sftpLogsInByAnEncryptedPrivateKey() throws Exception {
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        pair.writePrivateKey(key, "phrase".getBytes());
        server.setClientKey(new ByteArrayBuffer(pair.getPublicKeyBlob()).getRawPublicKey());
        FTPConfig config = server.config();
        config.setPassword("");
        config.setPrivateKey(key.toString());
        config.setPassPhrase("phrase");

        ResourceRepository repo = FTPRepositoryFactory.getInstance().produce("SERVER", "/", config);
        try {
            repo.write("/a", new byte[]{1});
            assertTrue(server.file("a").isFile());
            assertEquals("phrase", config.getPassPhrase());
        } finally {
            repo.shutDown();
        }
    }
}
