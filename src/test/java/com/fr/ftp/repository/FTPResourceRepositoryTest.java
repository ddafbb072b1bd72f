package com.fr.ftp.repository;

import com.fr.ftp.FileServer;
import com.fr.ftp.config.FTPConfig;
import com.fr.io.ResourceRepositoryActivator;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.CommonRepositoryProfile;
import com.fr.io.context.info.RepositoryApplyPolicy;
import com.fr.io.context.manager.ResourceModuleManager;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.workspace.TemporaryHome;
import com.fr.workspace.resource.ResourceIOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The workspace on an FTP and on an SFTP server.
 */
@RunWith(Parameterized.class)
public class FTPResourceRepositoryTest {

    @Parameterized.Parameters(name = "{0}")
    public static List<String> protocols() {
        return Arrays.asList("FTP", "SFTP");
    }

    @Rule
    public TemporaryHome home = new TemporaryHome();

    @Rule
    public FileServer server;

    public FTPResourceRepositoryTest(String protocol) {
        server = new FileServer(protocol);
    }

    @Test
    public void resourceIOWorksOnTheServerOfTheProfileInService() throws Exception {
        ResourceRepositoryActivator activator = new ResourceRepositoryActivator();
        activator.start();
        try {
            new CommonRepositoryProfile<FTPConfig>("FTP", "SERVER", "/ws", false, server.config()).install()
                    .apply(RepositoryApplyPolicy.EXCLUSIVE);
            ResourceIOUtils.write("reportlets/a.cpt", "ab".getBytes());
            assertTrue(server.file("ws/reportlets/a.cpt").isFile());
            assertTrue(ResourceIOUtils.exist("reportlets/a.cpt"));
            assertArrayEquals("ab".getBytes(), ResourceIOUtils.readBytes("reportlets/a.cpt"));
            assertArrayEquals(new String[]{"a.cpt"}, ResourceIOUtils.list("reportlets"));
            assertTrue(ResourceIOUtils.isDirectory("reportlets"));
            assertFalse(ResourceIOUtils.isDirectory("reportlets/a.cpt"));

            assertTrue(ResourceIOUtils.renameTo("reportlets/a.cpt", "reportlets/b.cpt"));
            assertFalse(ResourceIOUtils.exist("reportlets/a.cpt"));
            ResourceModuleContext.getCurrentRepo().appendWrite(ResourceIOUtils.getRealPath("reportlets/b.cpt"), "cd".getBytes());
            assertEquals(4, ResourceIOUtils.getLength("reportlets/b.cpt"));
            try (InputStream in = ResourceIOUtils.toURL("reportlets/b.cpt").openStream()) {
                assertArrayEquals("abcd".getBytes(), ResourceIOUtils.inputStream2Bytes(in));
            }

            assertTrue(ResourceIOUtils.delete("reportlets"));
            assertFalse(ResourceIOUtils.exist("reportlets/b.cpt"));
            assertFalse(server.file("ws/reportlets").exists());
        } finally {
            ResourceModuleContext.apply("LOCAL_ENV", RepositoryApplyPolicy.EXCLUSIVE);
            ResourceModuleManager.getInstance().discard("SERVER");
            ResourceModuleManager.getInstance().uninstall("SERVER");
            activator.stop();
        }
    }

    @Test
    public void emptyAndBinaryFilesReadBackExactly() {
        byte[] binary = new byte[256];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) i;
        }
        ResourceRepository repo = FTPRepositoryFactory.getInstance().produce("SERVER", "/", server.config());
        try {
            repo.write("/bin", binary);
            assertArrayEquals(binary, repo.readFully("/bin"));
            repo.write("/bin", new byte[0]);
            assertTrue(repo.exist("/bin"));
            assertEquals(0, repo.length("/bin"));
            assertArrayEquals(new byte[0], repo.readFully("/bin"));

            // a stream that cannot tell how much it holds
            repo.write("/stream", new FilterInputStream(new ByteArrayInputStream(binary)) {
                @Override
                public int available() {
                    return 0;
                }
            });
            assertArrayEquals(binary, repo.readFully("/stream"));
        } finally {
            repo.shutDown();
        }
    }

    @Test
    public void missingFilesAreNeitherReadNorRenamed() {
        ResourceRepository repo = FTPRepositoryFactory.getInstance().produce("SERVER", "/", server.config());
        try {
            assertNull(repo.read("/missing"));
            assertThrows(ResourceIOException.class, () -> repo.rename("/missing", "/other"));
            // nor appended to in a missing folder
            assertThrows(ResourceIOException.class, () -> repo.appendWrite("/missing/x", new byte[]{1}));
        } finally {
            repo.shutDown();
        }
    }

    @Test
    public void aWrongPasswordIsRefused() {
        FTPConfig config = server.config();
        assertTrue(FTPRepositoryFactory.getInstance().verifyConfig(config));
        config.setPassword("wrong");
        assertFalse(FTPRepositoryFactory.getInstance().verifyConfig(config));
    }
}
