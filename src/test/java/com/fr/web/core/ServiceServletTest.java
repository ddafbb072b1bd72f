package com.fr.web.core;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.startup.FineStarter;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;
import com.fr.web.socketio.SocketTestSupport;
import org.apache.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web services and resources of the running program, reached over HTTP.
 */
public class ServiceServletTest {

    private static final String BUNDLE = "com/fr/locale/lel_test";

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static FineStarter starter;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File home = new File(root.newFolder("webroot"), "WEB-INF");
        File resources = new File(home, "resources");
        assertTrue(resources.mkdirs());
        Files.write(new File(resources, "a.css").toPath(),
                "/* ${i18n(\"Lel-Test_Copied\")} */ body { color: red; }".getBytes(StandardCharsets.UTF_8));
        InterProviderFactory.getProvider().addResource(BUNDLE);
        SocketTestSupport.presetPorts(home, SocketTestSupport.freePort());
        starter = new FineStarter(home, 0);
        starter.start();
        // the workspace's files as the remote workspace's activator serves them once it joins the start
        WorkContext.setWorkResource((WorkResource) Proxy.newProxyInstance(WorkResource.class.getClassLoader(),
                new Class[]{WorkResource.class}, (proxy, m, args) -> ResourceIOUtils.readBytes((String) args[0])));
        base = "http://localhost:" + starter.getPort() + FineStarter.CONTEXT_PATH + ServiceServlet.PATH;
    }

    @AfterClass
    public static void stop() {
        WorkContext.setWorkResource(null);
        starter.stop();
        LogManager.resetConfiguration();
        InterProviderFactory.getProvider().removeResource(BUNDLE);
    }

    @Test
    public void errorOpAnswersTheErrorPageWithTheMessage() throws Exception {
        HttpURLConnection c = open("?op=error&message=Boom%3Cb%3E", false);
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        assertTrue(read(c).contains("<p class=\"message\">Boom&lt;b&gt;</p>"));
    }

    @Test
    public void layoutOpAnswersTheLayoutTemplate() throws Exception {
        HttpURLConnection c = open("?op=__layout__&cmd=border", false);
        assertEquals(200, c.getResponseCode());
        assertTrue(read(c).contains("<div class=\"layout layout-border\">"));
    }

    @Test
    public void failingServiceAnswersAScriptWithJSON() throws Exception {
        JSONObject error = new JSONObject(read(open("?op=__layout__&cmd=absent", true)));
        assertEquals("/com/fr/web/core/js/layout/absent.html", error.getString("message"));
        assertTrue(error.getString("exception").startsWith("java.io.FileNotFoundException"));
        // a page request gets the error page instead, where the error's text shows as typed
        assertTrue(read(open("?op=__layout__&cmd=a%3Cb%3E", false))
                .contains("<pre class=\"exception\">java.io.FileNotFoundException: /com/fr/web/core/js/layout/a&lt;b&gt;.html"));
    }

    @Test
    public void resourceFromTheWorkspaceIsServedWithItsTypeAndLocaleTexts() throws Exception {
        HttpURLConnection c = open(ServiceServlet.FILE + "?path=a.css", false);
        assertEquals("text/css;charset=UTF-8", c.getContentType());
        assertEquals("/* Copied {} of {} files */ body { color: red; }", read(c));
    }

    @Test
    public void fileOutsideTheWebRootIsNotServed() throws Exception {
        File secret = root.newFile("secret.txt");
        Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        assertEquals("", read(open(ServiceServlet.FILE + "?path=" + secret.getAbsolutePath(), false)));
        assertEquals("", read(open(ServiceServlet.FILE + "?path=" + secret.getAbsolutePath().substring(1), false)));
    }

    private static HttpURLConnection open(String path, boolean script) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (script) {
            c.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(com.fr.general.IOUtils.inputStream2Bytes(in), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
