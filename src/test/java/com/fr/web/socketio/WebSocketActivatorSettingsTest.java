package com.fr.web.socketio;

import com.fr.module.Module;
import com.fr.stable.lifecycle.LifecycleFatalError;
import com.fr.web.WebSocketConfig;
import com.fr.workspace.TemporaryHome;
import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The server as its settings make it: over SSL with a protocol whitelist, and a second start that
 * cannot bind.
 */
public class WebSocketActivatorSettingsTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private final Module config = SocketTestSupport.configModule();

    private final WebSocketActivator activator = new WebSocketActivator();

    private int port;

    @Before
    public void startTheSettings() throws Exception {
        config.start();
        port = SocketTestSupport.freePort();
        SocketTestSupport.configure(() -> {
            WebSocketConfig.getInstance().setPort(port);
            WebSocketConfig.getInstance().setHostName("127.0.0.1");
        });
    }

    @After
    public void stop() {
        activator.stop();
        config.stop();
    }

    @Test
    public void sslAcceptsTrustingClientsAndRefusesProtocolsOutsideTheWhitelist() throws Exception {
        final File keyStore = new File(home.getRoot(), "socket.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "socket", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        SocketTestSupport.configure(() -> {
            WebSocketConfig.getInstance().setProtocol(WebSocketProtocol.SSL);
            WebSocketConfig.getInstance().setKeyStore(keyStore.getPath());
            WebSocketConfig.getInstance().setKeyStoreFormat("PKCS12");
            WebSocketConfig.getInstance().setKeyStorePassword("secret1");
            WebSocketConfig.getInstance().setSecureWebSocketConnection(true);
        });
        activator.start();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            trusted.load(in, "secret1".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);

        OkHttpClient http = new OkHttpClient.Builder()
                .sslSocketFactory(context.getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0]).build();
        IO.Options options = new IO.Options();
        options.callFactory = http;
        options.webSocketFactory = http;
        Socket socket = SocketTestSupport.connect("https://localhost:" + port, options, new LinkedBlockingQueue<String>());
        socket.close();
        http.dispatcher().executorService().shutdown();

        try (SSLSocket tls13 = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
            tls13.setEnabledProtocols(new String[]{"TLSv1.3"});
            tls13.startHandshake();
            fail("TLSv1.3 is outside the whitelist");
        } catch (SSLException expected) {
        }
    }

    /**
     * The second start waits for its own server, whose bind fails, and reports it; the pause
     * between attempts leaves the netty threads free.
     */
    @Test
    public void secondStartReportsABindThatFails() throws Exception {
        activator.start();
        assertTrue(WebSocketEnv.isStartup());
        assertEquals(port, WebSocketEnv.getRunningPort());
        activator.stop();

        SocketTestSupport.configure(() -> WebSocketConfig.getInstance().setHostName("socket.invalid"));
        final AtomicBoolean asleep = new AtomicBoolean();
        final AtomicBoolean watching = new AtomicBoolean(true);
        Thread watcher = new Thread(() -> {
            while (watching.get()) {
                for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                    StackTraceElement[] stack = entry.getValue();
                    if (stack.length > 1 && "sleep".equals(stack[0].getMethodName())) {
                        for (StackTraceElement frame : stack) {
                            asleep.compareAndSet(false, frame.getClassName().startsWith(WebSocketActivator.class.getName()));
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watcher.start();
        try {
            activator.start();
            fail("the server cannot bind");
        } catch (LifecycleFatalError expected) {
        } finally {
            watching.set(false);
            watcher.join();
        }
        assertFalse("a netty thread slept between attempts", asleep.get());
    }
}
