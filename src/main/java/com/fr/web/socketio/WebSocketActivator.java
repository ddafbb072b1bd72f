/*
 * Builds a socket.io server configuration from WebSocketConfig, picks the first bindable
 * configured port, attaches the interceptors and listeners registered under module keys, and
 * starts the server. start holds a lock named after this class from port probing until startup
 * ends. startServer then blocks on a latch that the asynchronous start callback releases on
 * success. Failed starts are rescheduled every 5 seconds, up to five attempts in all. stop shuts
 * down the server that start stored in SocketIOServerFactory, and prepare registers the cluster
 * tickets used to reach clients on other nodes.
 */
package com.fr.web.socketio;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.collections.utils.FineLockUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.network.NetworkUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.LifecycleFatalError;
import com.fr.third.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.fr.third.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ClientListeners;
import com.corundumstudio.socketio.listener.EventInterceptor;
import com.fr.third.socketio.listener.interceptor.Interceptor;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.WebSocketConfig;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * starts and stops the web socket server
 */
public class WebSocketActivator extends Activator implements Prepare {

    /**
     * Failed start attempts in the current startServer call; reset to 0 there and raised by the
     * start callback to limit retries.
     */
    private AtomicInteger times = new AtomicInteger(0);

    /**
     * Released by the success callback; replaced by startServer on every start, so the callback
     * always counts down the latch of the start in progress.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    @Override
    public void start() {
        Configuration config = new Configuration();
        initSocketConfig(config);
        String socketContext = WebSocketConfig.getInstance().getSocketContext();
        // Context and hostname are set only when configured; otherwise the Configuration keeps its
        // own defaults.
        if (StringUtils.isNotEmpty(socketContext)) {
            config.setContext(socketContext);
        }

        String validHostName = WebSocketConfig.getInstance().getValidHostName();
        if (StringUtils.isNotEmpty(validHostName)) {
            config.setHostname(validHostName);
        }

        // Runs before the cluster and SSL steps, and may write the request ports back to the
        // persisted configuration.
        configRequestPorts();

        // In a cluster, usingProxy is persisted as true through a configuration transaction on
        // each start.
        if (ClusterBridge.getConfig().isCluster()) {
            Configurations.update(new WorkerAdaptor(WebSocketConfig.class) {
                @Override
                public void run() {
                    WebSocketConfig.getInstance().setUsingProxy(true);
                }
            });
        }
        // Key and trust stores are loaded only for the SSL protocol; netty protocols and ciphers
        // are restricted only when the secure-connection flag is also set.
        if (WebSocketConfig.getInstance().getProtocol() == WebSocketProtocol.SSL) {
            this.configSSL(config);
            if (WebSocketConfig.getInstance().isSecureWebSocketConnection()) {
                this.configSecureWebSocketConnection(config);
            }
        }
        
        try {
            // Holding the lock from port probing until the server has started keeps any other
            // holder of the same lock name from probing between the check and the bind; finally
            // releases it even when a LifecycleFatalError is thrown.
            FineLockUtils.lockViaFineLock(WebSocketActivator.class.getSimpleName());
            Integer[] ports = WebSocketConfig.getInstance().getPort();
            // For example, with ports [8888, 8889] and 8888 taken, 8889 is used; if neither binds,
            // -1 aborts startup.
            int selectedPort = this.selectAvailablePort(ports);
            if (selectedPort == -1) {
                throw new LifecycleFatalError("Port:" + CommonUtils.join(ports, ",") + " is already used, cannot start web socket server!", ErrorType.WEBSOCKET);
            }

            config.setPort(selectedPort);
            // Each registered collection becomes an array; with nothing registered the server gets
            // an empty array.
            config.setConnectInterceptors(findMutable(ConnectInterceptorKey.KEY).toArray(new Interceptor[0]));
            config.setDisconnectInterceptors(findMutable(DisconnectInterceptorKey.KEY).toArray(new Interceptor[0]));
            config.setEventInterceptors(findMutable(EventInterceptorKey.KEY).toArray(new EventInterceptor[0]));

            final SocketIOServer server = new SocketIOServer(config);
            // The server is published before it starts, so stop can reach it even if startup later
            // fails.
            SocketIOServerFactory.setSocketIOServer(server);

            // Add Event listener
            for (EventHolder holder : findMutable(EventKey.KEY)) {
                // A holder with an empty namespace attaches its listener to the default namespace,
                // that is, the server itself.
                this.addNamespace(server, holder)
                        .addEventListener(holder.getEventName(), holder.getDataType(), holder.getDataListener());
            }
            for (MultiTypeEventHolder holder : findMutable(MultiTypeEventKey.KEY)) {
                this.addNamespace(server, holder)
                        .addMultiTypeEventListener(holder.getEventName(), holder.getMultiTypeEventListener(), holder.getMultiDataTypes());
            }
            for (ConnectHolder holder : findMutable(ConnectKey.KEY)) {
                this.addNamespace(server, holder).addConnectListener(holder.getConnectListener());
            }
            for (DisconnectHolder holder : findMutable(DisconnectKey.KEY)) {
                this.addNamespace(server, holder).addDisconnectListener(holder.getDisconnectListener());
            }
            // start server
            this.startServer(server, selectedPort);
        } finally {
            FineLockUtils.unlockViaFineLock(WebSocketActivator.class.getSimpleName());
        }
    }

    /**
     * Address reuse lets the port be rebound while old connections linger. The 30000 ms ping
     * timeout and the CORS origin apply to every start.
     */
    private void initSocketConfig(Configuration config) {
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        config.setRandomSession(WebSocketConfig.getInstance().isRandomSession());
        config.setPingTimeout(30000);
        config.setOrigin(WebSocketConfig.getInstance().getCorsOriginConfig());

        if (WebSocketConfig.getInstance().isWebSocketTokenInHeader()) {
            // The allowed header is sent as lowercase "authorization".
            config.setAccessControlAllowHeaders("Authorization".toLowerCase());
        }
    }

    private void startServer(final SocketIOServer server, final int port) {
        // A new count and latch for each start, so that a second start waits for its own server.
        times.set(0);
        countDownLatch = new CountDownLatch(1);
        // An exception thrown synchronously by start is only logged; the failure then surfaces
        // through the latch timeout below.
        try {
            startRecurse(server, port);
        }catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        try {
            // Waits up to 30 seconds for a successful start, otherwise fails the lifecycle. An
            // interrupt is only logged, and start returns without the server running.
            if(!countDownLatch.await(30, TimeUnit.SECONDS)) {
                throw new LifecycleFatalError("Failed to start websocket server.", ErrorType.WEBSOCKET);
            }
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void startRecurse(final SocketIOServer server, final int port) {
        server.start(new FutureListener<Void>() {
            @Override
            public void operationComplete(Future<Void> future) throws Exception {
                // After the fifth failure nothing is scheduled, so the latch stays closed and
                // startServer times out. The first four failures each trigger a retry.
                if(!future.isSuccess()) {
                    if(times.incrementAndGet() < 5) {
                        FineLoggerFactory.getLogger().error("Failed to start websocket server, we will try again 5 seconds later.");
                        // The pause runs on netty's global executor, not asleep on the event loop
                        // thread that runs this callback.
                        GlobalEventExecutor.INSTANCE.schedule(new Runnable() {
                            @Override
                            public void run() {
                                startRecurse(server, port);
                            }
                        }, 5, TimeUnit.SECONDS);
                    }
                } else {
                    FineLoggerFactory.getLogger().info("WebSocket server started at port:{}", port);
                    // Status and port are published before the latch is released, so they are set
                    // by the time start returns.
                    WebSocketEnv.setStatus(true);
                    WebSocketEnv.setRunningPort(port);
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Returns the first bindable port in configured order, or -1 as the all-taken sentinel.
     */
    private int selectAvailablePort(Integer[] ports) {
        for (int port : ports) {
            if (this.isPortAvailable(port)) {
                return port;
            }
        }
        return -1;
    }

    private boolean isPortAvailable(int port) {
        // This is only a probe. The port can still be taken before the server binds; that case
        // ends in the retry path.
        return NetworkUtils.bindable(port);
    }

    /**
     * Returns the server for the default namespace, or the namespace registered for the holder's
     * non-empty name.
     */
    private ClientListeners addNamespace(SocketIOServer server, NamespaceHolder holder) {
        if (StringUtils.isEmpty(holder.getNamespace())) {
            return server;
        }
        return server.addNamespace(holder.getNamespace());
    }

    private void configSSL(Configuration config) {

        // Runs first so that the passwords read below are the ones left after the one-time
        // migration.
        this.encryptPassword();

        String keyStore = WebSocketConfig.getInstance().getKeyStore();
        if (StringUtils.isNotEmpty(keyStore)) {
            config.setKeyStorePassword(WebSocketConfig.getInstance().getKeyStorePassword());
            config.setKeyStoreFormat(WebSocketConfig.getInstance().getKeyStoreFormat());
            // readFile returns null for a missing file after logging it, and that null is handed
            // to the configuration.
            config.setKeyStore(readFile(keyStore));
        }

        String trustStore = WebSocketConfig.getInstance().getTrustStore();
        if (StringUtils.isNotEmpty(trustStore)) {
            config.setTrustStorePassword(WebSocketConfig.getInstance().getTrustStorePassword());
            config.setTrustStoreFormat(WebSocketConfig.getInstance().getTrustStoreFormat());
            config.setTrustStore(readFile(trustStore));
        }
    }

    private void configSecureWebSocketConnection(Configuration config) {
        config.setNettyProtocols(WebSocketConfig.getInstance().getNettyEnabledProtocols());
        config.setNettyCiphers(WebSocketConfig.getInstance().getNettyEnabledCiphers());
    }

    private void configRequestPorts() {
        // Only an empty request-port list is replaced; a configured list is left unchanged.
        if (ArrayUtils.isEmpty(WebSocketConfig.getInstance().getRequestPorts())) {
            Configurations.update(new WorkerAdaptor(WebSocketConfig.class) {
                @Override
                public void run() {
                    // no request ports configured: fall back to the single request port
                    WebSocketConfig.getInstance().setRequestPorts(WebSocketConfig.getInstance().getRequestPort());
                }
            });
        }
    }

    private void encryptPassword() {

        // The outer worker checks the flag and runs the nested update only while passwords are not
        // yet marked as encrypted. Setting pwdEncrypted makes later starts skip it.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                if (!WebSocketConfig.getInstance().isPasswordEncrypt()) {
                    // Copied into final locals so the nested worker can use them. An empty old
                    // password leaves the current value untouched.
                    final String originalKeyStorePassword = WebSocketConfig.getInstance().getOldKeyStorePassword();
                    final String originalTrustStorePassword = WebSocketConfig.getInstance().getOldTrustStorePassword();

                    Configurations.update(new WorkerAdaptor(WebSocketConfig.class) {
                        @Override
                        public void run() {
                            if (StringUtils.isNotEmpty(originalKeyStorePassword)) {
                                WebSocketConfig.getInstance().setKeyStorePassword(originalKeyStorePassword);
                            }
                            if (StringUtils.isNotEmpty(originalTrustStorePassword)) {
                                WebSocketConfig.getInstance().setTrustStorePassword(originalTrustStorePassword);
                            }
                            WebSocketConfig.getInstance().setPwdEncrypted(true);
                        }
                    });
                }
            }

            @Override
            public Class<? extends com.fr.config.Configuration>[] targets() {
                return new Class[]{WebSocketConfig.class};
            }
        });
    }

    @Override
    public void stop() {
        // Does nothing if start never created a server.
        if(SocketIOServerFactory.getSocketIOServer() != null) {
            SocketIOServerFactory.getSocketIOServer().stopImmediately();
        }
    }

    private InputStream readFile(String fileName) {
        FileInputStream inputStream = null;
        try {
            // The stream is handed to the configuration unread.
            inputStream = new FileInputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return inputStream;
    }

    @Override
    public void prepare() {
        // Registers both the synchronous and the asynchronous helper tickets, which other nodes
        // use to send events to this node's clients and to list their session ids.
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{WebSocketToolBox.getClusterTicket(), WebSocketToolBox.getAsyncClusterTicket()});
    }
}
