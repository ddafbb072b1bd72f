package com.fr.third.socketio;

import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.EventInterceptor;
import com.corundumstudio.socketio.namespace.Namespace;
import com.fr.third.socketio.listener.interceptor.Interceptor;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.FutureListener;

import javax.net.ssl.SSLEngine;

/**
 * Stands in for the server of the program's copy of netty-socketio: the upstream server that also
 * applies the settings {@link Configuration} adds. The interceptors join every namespace when it is
 * made, ahead of its own listeners; the protocol and cipher whitelists limit each secure
 * connection. {@link #start(FutureListener)} and {@link #stopImmediately()} are upstream's
 * {@code startAsync} and {@code stop}.
 */
public class SocketIOServer extends com.corundumstudio.socketio.SocketIOServer {

    private final Interceptor[] connectInterceptors;

    private final Interceptor[] disconnectInterceptors;

    private final EventInterceptor[] eventInterceptors;

    public SocketIOServer(Configuration configuration) {
        super(configuration);
        this.connectInterceptors = configuration.getConnectInterceptors();
        this.disconnectInterceptors = configuration.getDisconnectInterceptors();
        this.eventInterceptors = configuration.getEventInterceptors();
        // the upstream constructor made the default namespace before the interceptors were known
        intercept(getNamespace(Namespace.DEFAULT_NAME));
        if (configuration.getNettyProtocols() != null || configuration.getNettyCiphers() != null) {
            setPipelineFactory(new WhitelistChannelInitializer(configuration.getNettyProtocols(), configuration.getNettyCiphers()));
        }
    }

    @Override
    public SocketIONamespace addNamespace(String name) {
        boolean exists = getNamespace(name) != null;
        SocketIONamespace namespace = super.addNamespace(name);
        // null while the upstream constructor runs: the default namespace is handled after it
        if (!exists && connectInterceptors != null) {
            intercept(namespace);
        }
        return namespace;
    }

    private void intercept(SocketIONamespace namespace) {
        for (final Interceptor interceptor : connectInterceptors) {
            namespace.addConnectListener(new ConnectListener() {
                @Override
                public void onConnect(SocketIOClient client) {
                    interceptor.intercept(client);
                }
            });
        }
        for (final Interceptor interceptor : disconnectInterceptors) {
            namespace.addDisconnectListener(new DisconnectListener() {
                @Override
                public void onDisconnect(SocketIOClient client) {
                    interceptor.intercept(client);
                }
            });
        }
        for (EventInterceptor interceptor : eventInterceptors) {
            namespace.addEventInterceptor(interceptor);
        }
    }

    /**
     * Binds the port; the listener learns whether it succeeded.
     */
    public void start(FutureListener<Void> listener) {
        startAsync().addListener(listener);
    }

    public void stopImmediately() {
        stop();
    }

    /**
     * Limits the protocols and cipher suites of each secure connection to the whitelists.
     */
    private static class WhitelistChannelInitializer extends SocketIOChannelInitializer {

        private final String[] protocols;

        private final String[] ciphers;

        WhitelistChannelInitializer(String[] protocols, String[] ciphers) {
            this.protocols = protocols;
            this.ciphers = ciphers;
        }

        @Override
        protected void addSslHandler(ChannelPipeline pipeline) {
            super.addSslHandler(pipeline);
            SslHandler handler = (SslHandler) pipeline.get(SSL_HANDLER);
            if (handler == null) {
                return;
            }
            SSLEngine engine = handler.engine();
            if (protocols != null) {
                engine.setEnabledProtocols(protocols);
            }
            if (ciphers != null) {
                engine.setEnabledCipherSuites(ciphers);
            }
        }
    }
}
