package com.fr.startup.web;

import com.fr.general.FRLogger;
import com.fr.log.FineLoggerFactory;
import com.fr.startup.FineStarter;
import com.fr.web.J2EEContainer;
import com.fr.web.socketio.SocketTestSupport;
import org.apache.log4j.LogManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's start through the real starter: jar files are not served, other files are, and
 * the host is known as Tomcat.
 */
public class ServerBasicActivatorTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @Test
    public void jarsAnswer404AndOtherFilesAreServed() throws Exception {
        File webroot = root.newFolder("webroot");
        File home = new File(webroot, "WEB-INF");
        Files.write(new File(webroot, "hello.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(webroot, "x.jar").toPath(), new byte[]{1, 2, 3});

        SocketTestSupport.presetPorts(home, SocketTestSupport.freePort());
        FineStarter starter = new FineStarter(home, 0);
        starter.start();
        try {
            String base = "http://localhost:" + starter.getPort() + FineStarter.CONTEXT_PATH;
            assertEquals(404, status(base + "/x.jar"));
            assertEquals(200, status(base + "/hello.txt"));
            assertTrue(J2EEContainer.isTomcat());
            assertTrue(FineLoggerFactory.getLogger() instanceof FRLogger);
        } finally {
            starter.stop();
            LogManager.resetConfiguration();
        }
        assertFalse(FineLoggerFactory.getLogger() instanceof FRLogger);
    }

    private static int status(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
