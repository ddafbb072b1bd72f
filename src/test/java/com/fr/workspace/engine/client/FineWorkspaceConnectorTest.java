package com.fr.workspace.engine.client;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.license.exception.RegistEditionException;
import com.fr.module.Module;
import com.fr.serialization.SerializationActivator;
import com.fr.startup.FineStarter;
import com.fr.stub.PlatformSignInStandIn;
import com.fr.workspace.WorkContext;
import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.FineWorkspaceFactory;
import com.fr.workspace.engine.WorkspaceActivator;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.channel.WorkspaceChannelFactory;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.exception.WorkspaceAuthException;
import com.fr.workspace.engine.rpc.WorkspaceProxyPool;
import com.fr.workspace.local.LocalWorkspaceFactory;
import com.fr.workspace.pool.WorkRPCType;
import com.fr.workspace.resource.WorkResource;
import com.fr.workspace.server.WorkspaceServerEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A designer connects to a second program, started on loopback, through the connector that the
 * program's own workspace activator sets.
 */
public class FineWorkspaceConnectorTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static final List<String> SERVER_LINES = new CopyOnWriteArrayList<String>();
    private static File home;
    private static Process server;
    private static int port;
    private static String url;
    private static Module designer;

    /**
     * The second program: the server started by its own starter, with a service that always fails
     * and its heartbeat events written out.
     */
    public static class Server {

        public static void main(String[] args) throws Exception {
            Listener<WorkspaceConnection> listener = new Listener<WorkspaceConnection>() {
                @Override
                public void on(Event event, WorkspaceConnection connection) {
                    System.out.println("event " + event + " " + connection.getId());
                }
            };
            EventDispatcher.listen(WorkspaceServerEvent.HEARTBEAT, listener);
            EventDispatcher.listen(WorkspaceServerEvent.CONNECTED, listener);
            EventDispatcher.listen(WorkspaceServerEvent.DISCONNECTED, listener);
            FineStarter starter = new FineStarter(new File(args[0]), Integer.getInteger(FineStarter.PORT_PROPERTY));
            starter.start();
            FineObjectPool.getInstance().add(Failing.class, WorkRPCType.Remote, new Failing() {
                @Override
                public void run() throws IOException {
                    throw new IOException("disk full");
                }
            });
            System.out.println("started");
            starter.await();
        }
    }

    @BeforeClass
    public static void startServerAndClient() throws Exception {
        home = new File(root.newFolder("webroot"), "WEB-INF");
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith("--add-") || argument.startsWith("-Djdk.")) {
                command.add(argument);
            }
        }
        command.addAll(Arrays.asList("-D" + FineStarter.PORT_PROPERTY + "=" + port,
                "-D" + PlatformSignInStandIn.USER_PROPERTY + "=designer",
                "-D" + PlatformSignInStandIn.PASSWORD_PROPERTY + "=pass+word/=1",
                "-cp", System.getProperty("java.class.path"), Server.class.getName(), home.getPath()));
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    SERVER_LINES.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 180000;
        while (!SERVER_LINES.contains("started")) {
            assertTrue("the server did not start", server.isAlive() && System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        url = "http://127.0.0.1:" + port + FineStarter.CONTEXT_PATH + "/decision";
        // the designer's side: this JVM, with the workspace activator
        designer = new Module("designer", Arrays.asList(new Module(new SerializationActivator()), new Module(new WorkspaceActivator())));
        designer.start();
    }

    @AfterClass
    public static void stopServerAndClient() throws Exception {
        designer.stop();
        server.destroy();
        server.waitFor(60, TimeUnit.SECONDS);
    }

    private static WorkspaceConnectionInfo info(String url, String password, String certPath, String certSecretKey) {
        return new WorkspaceConnectionInfo(url, "designer", password, certPath, certSecretKey);
    }

    @Test
    public void serverStartsWithTheWorkspaceAndItsSeeds() {
        assertTrue(new File(home, "config/default_alpha").isFile());
    }

    @Test
    public void testConnectionIsRefusedByTheEditionCheck() throws Exception {
        try {
            WorkContext.getConnector().testConnection(info(url, "pass+word/=1", null, null));
            fail("no licence, no remote design");
        } catch (RegistEditionException expected) {
        }
    }

    @Test
    public void connectedWorkContextReadsAndWritesTheServersFiles() throws Exception {
        try {
            WorkContext.getConnector().connect(info(url, "wrong", null, null));
            fail("wrong password");
        } catch (WorkspaceAuthException expected) {
        }
        WorkspaceClient client = WorkContext.getConnector().connect(info(url, "pass+word/=1", null, null));
        WorkContext.switchTo(FineWorkspaceFactory.getInstance().build(client));
        try {
            byte[] content = "remote".getBytes(StandardCharsets.UTF_8);
            WorkContext.getWorkResource().write("reportlets/remote.txt", content);
            assertArrayEquals(content, Files.readAllBytes(new File(home, "reportlets/remote.txt").toPath()));
            Files.write(new File(home, "reportlets/server.txt").toPath(), new byte[]{7, 8});
            assertArrayEquals(new byte[]{7, 8}, WorkContext.getWorkResource().readFully("reportlets/server.txt"));
        } finally {
            WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(root.newFolder("designer")));
        }
    }

    @Test
    public void connectsOverHttps() throws Exception {
        File keystore = new File(root.getRoot(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "secret", "-keypass", "secret", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2").inheritIO().start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        ServerSocket tls = tlsForwarder(keystore, "secret", port);
        try {
            String httpsUrl = "https://127.0.0.1:" + tls.getLocalPort() + FineStarter.CONTEXT_PATH + "/decision";
            WorkspaceClient client = WorkContext.getConnector().connect(info(httpsUrl, "pass+word/=1", keystore.getPath(), "secret"));
            try {
                Files.write(new File(home, "tls.txt").toPath(), new byte[]{1});
                assertArrayEquals(new byte[]{1}, client.getPool().get(WorkResource.class).readFully("tls.txt"));
            } finally {
                client.close();
            }
        } finally {
            tls.close();
        }
    }

    /**
     * A service of the server for the test: it always fails.
     */
    public interface Failing {
        void run() throws IOException;
    }

    @Test
    public void anExceptionOfAServerServiceReachesTheClient() throws Exception {
        WorkspaceClient client = WorkContext.getConnector().connect(info(url, "pass+word/=1", null, null));
        try {
            client.getPool().get(Failing.class).run();
            fail("the server's service failed");
        } catch (IOException e) {
            assertEquals("disk full", e.getMessage());
        } finally {
            client.close();
        }
    }

    /**
     * The server's check runs each minute after its start and drops a connection silent for 90 s,
     * so this waits about two minutes.
     */
    @Test(timeout = 240000)
    public void heartbeatsTellConnectedOnceAndDisconnectedWhenTheyStop() throws Exception {
        // a designer that beats twice and then stops, without telling the server
        WorkspaceChannel channel = WorkspaceChannelFactory.create(info(url, "pass+word/=1", null, null));
        WorkspaceProxyPool pool = new WorkspaceProxyPool(channel);
        try {
            WorkspaceConnection connection = channel.getConnection();
            String id = connection.getId();
            pool.get(WorkspaceHeartbeat.class).beat(connection);
            pool.get(WorkspaceHeartbeat.class).beat(connection);
            while (!SERVER_LINES.contains("event DISCONNECTED " + id)) {
                Thread.sleep(500);
            }
            List<String> events = new ArrayList<String>();
            for (String line : SERVER_LINES) {
                if (line.startsWith("event ") && line.endsWith(id)) {
                    events.add(line.split(" ")[1]);
                }
            }
            assertEquals(Arrays.asList("HEARTBEAT", "CONNECTED", "HEARTBEAT", "DISCONNECTED"), events);
        } finally {
            pool.close();
        }
    }

    /**
     * HTTPS in front of the server's HTTP port, with the key of the keystore.
     */
    private static ServerSocket tlsForwarder(File keystore, String password, final int target) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore.toPath())) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        final ServerSocket tls = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket outside = tls.accept();
                    Socket inside = new Socket(InetAddress.getLoopbackAddress(), target);
                    pump(outside, inside);
                    pump(inside, outside);
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return tls;
    }

    private static void pump(final Socket from, final Socket to) {
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
        pump.setDaemon(true);
        pump.start();
    }
}
