package com.fr.ftp;

import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.repository.ResourceRepository;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Deleting a folder on the server.
 */
public class FTPUtilsTest {

    @Rule
    public FileServer server = new FileServer("FTP");

    @Test
    public void deleteTriesEveryChildAfterOneFailed() throws Exception {
        // the children are listed as a then b
        server.newFolder("d");
        assertTrue(server.file("d/a").createNewFile() && server.file("d/b").createNewFile());
        server.setUndeletable("/d/a");
        ResourceRepository repo = FTPRepositoryFactory.getInstance().produce("SERVER", "/", server.config());
        try {
            assertFalse(repo.delete("/d"));
            assertFalse(server.file("d/b").exists());
        } finally {
            repo.shutDown();
        }
    }
}
