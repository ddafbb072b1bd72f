package com.fr.startup;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.web.socketio.SocketTestSupport;
import org.apache.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program starts with its resource repositories over the workspace of its home.
 */
public class ServerModuleTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void startsWithTheLocalRepositoryOverItsHome() throws Exception {
        File home = new File(root.newFolder("webroot"), "WEB-INF");
        SocketTestSupport.presetPorts(home, SocketTestSupport.freePort());
        FineStarter starter = new FineStarter(home, 0);
        starter.start();
        try {
            assertEquals("LOCAL_ENV", ResourceModuleContext.getRealCurrentRepo().getRepoName());
            assertEquals(home.getAbsolutePath(), ResourceModuleContext.getConfig().getWorkRoot());
            assertFalse(ResourceIOUtils.isIsolationMode());
            assertTrue(ResourceIOUtils.tryWrite("reportlets/a.cpt", new byte[]{1}));
            assertTrue(new File(home, "reportlets/a.cpt").isFile());
        } finally {
            starter.stop();
            LogManager.resetConfiguration();
        }
        assertTrue(ResourceIOUtils.isIsolationMode());
    }
}
