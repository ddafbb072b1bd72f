package com.fr.web.socketio;

import com.fr.config.activator.BaseDBActivator;
import com.fr.config.activator.ConfigurationActivator;
import com.fr.module.Module;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.WebSocketConfig;
import com.fr.workspace.WorkContext;
import com.fr.workspace.local.LocalWorkspaceFactory;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Free ports, the program's configuration start, its web socket settings and socket.io clients
 * for the tests.
 */
public final class SocketTestSupport {

    private SocketTestSupport() {
    }

    /**
     * Sets the web socket ports of the workspace in the home, so that a program started over it
     * serves on them and not on the default ones.
     */
    public static void presetPorts(File home, final Integer... ports) {
        WorkContext.switchTo(LocalWorkspaceFactory.getInstance().build(home));
        Module config = configModule();
        config.start();
        try {
            configure(() -> WebSocketConfig.getInstance().setPort(ports));
        } finally {
            config.stop();
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * FineDB and the configuration tables over the current work folder.
     */
    static Module configModule() {
        return new Module("config", Arrays.asList(new Module(new BaseDBActivator()), new Module(new ConfigurationActivator())));
    }

    static void configure(final Runnable change) {
        Configurations.update(new WorkerAdaptor(WebSocketConfig.class) {
            @Override
            public void run() {
                change.run();
            }
        });
    }

    /**
     * A client connected to the url (namespace included) that puts "event:data" in the queue for
     * each of the events received.
     */
    static Socket connect(String url, IO.Options options, final BlockingQueue<String> received, String... events) throws Exception {
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket(url, options);
        for (final String event : events) {
            socket.on(event, args -> received.add(event + ":" + (args.length > 0 ? args[0] : "")));
        }
        final CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        assertTrue("connected to " + url, connected.await(20, TimeUnit.SECONDS));
        return socket;
    }
}
