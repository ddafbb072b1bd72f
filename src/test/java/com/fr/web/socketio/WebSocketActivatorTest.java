package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.fr.cluster.ClusterBridge;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.startup.FineStarter;
import com.fr.third.socketio.listener.interceptor.Interceptor;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.apache.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The web socket server starts with the program, on the first free port of its range, with the
 * namespaces and interceptors other parts add; the tool box reaches its clients.
 */
public class WebSocketActivatorTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    /**
     * Seen by the connect interceptor.
     */
    private static final Set<String> intercepted = new CopyOnWriteArraySet<String>();

    private static ServerSocket busy;
    private static int freePort;
    private static Module parts;
    private static FineStarter starter;

    /**
     * Adds what another part would: a listener that makes the /system namespace, and a connect
     * interceptor.
     */
    public static class PartActivator extends Activator {

        @Override
        public void start() {
            addMutable(ConnectKey.KEY, new ConnectHolder() {
                @Override
                public ConnectListener getConnectListener() {
                    return client -> {
                    };
                }

                @Override
                public String getNamespace() {
                    return "/system";
                }
            });
            addMutable(ConnectInterceptorKey.KEY, (Interceptor) (SocketIOClient client) -> intercepted.add(client.getSessionId().toString()));
        }

        @Override
        public void stop() {
        }
    }

    @BeforeClass
    public static void startTheProgram() throws Exception {
        File home = new File(root.newFolder("webroot"), "WEB-INF");
        busy = new ServerSocket(0);
        freePort = SocketTestSupport.freePort();
        // the range of the workspace: a busy port, then a free one
        SocketTestSupport.presetPorts(home, busy.getLocalPort(), freePort);

        parts = new Module(new PartActivator());
        parts.start();
        starter = new FineStarter(home, 0);
        starter.start();
    }

    @AfterClass
    public static void stopTheProgram() throws Exception {
        if (starter != null) {
            starter.stop();
        }
        parts.stop();
        busy.close();
        LogManager.resetConfiguration();
    }

    @Test
    public void startsOnTheFirstFreePortAndListsItsClients() throws Exception {
        assertTrue(WebSocketEnv.isStartup());
        assertEquals(freePort, WebSocketEnv.getRunningPort());
        Socket socket = connect(new LinkedBlockingQueue<String>());
        try {
            assertTrue(WebSocketToolBox.getAllClientSessionID("/system").contains(socket.id()));
        } finally {
            socket.close();
        }
    }

    @Test
    public void eventsReachTheSessionAndBroadcastsEveryClient() throws Exception {
        BlockingQueue<String> first = new LinkedBlockingQueue<String>();
        BlockingQueue<String> second = new LinkedBlockingQueue<String>();
        Socket one = connect(first);
        Socket two = connect(second);
        try {
            WebSocketToolBox.sendEvent(one.id(), "notice", 42);
            assertEquals("notice:42", first.poll(10, TimeUnit.SECONDS));

            SocketIOServerFactory.getBroadcastOperations("/system").sendEvent("notice", "to all");
            assertEquals("notice:to all", first.poll(10, TimeUnit.SECONDS));
            assertEquals("notice:to all", second.poll(10, TimeUnit.SECONDS));
            assertNull(second.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            one.close();
            two.close();
        }
    }

    @Test
    public void singleAndAsyncSendReachTheClientOnItsNode() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        Socket socket = connect(received);
        try {
            String node = ClusterBridge.getView().getCurrentId();
            WebSocketToolBox.singleSendEvent(node, socket.id(), "notice", "single");
            assertEquals("notice:single", received.poll(10, TimeUnit.SECONDS));
            WebSocketToolBox.asyncSendEvent(node, socket.id(), "notice", "async");
            assertEquals("notice:async", received.poll(10, TimeUnit.SECONDS));
        } finally {
            socket.close();
        }
    }

    @Test
    public void connectInterceptorRunsForEachClient() throws Exception {
        Socket one = connect(new LinkedBlockingQueue<String>());
        Socket two = connect(new LinkedBlockingQueue<String>());
        try {
            assertTrue(intercepted.contains(one.id()));
            assertTrue(intercepted.contains(two.id()));
        } finally {
            one.close();
            two.close();
        }
    }

    private static Socket connect(BlockingQueue<String> received) throws Exception {
        return SocketTestSupport.connect("http://127.0.0.1:" + freePort + "/system", new IO.Options(), received, "notice");
    }
}
